/*
 * Subclass of Application that keeps a static reference to itself once created and holds one
 * shared page-name string.
 */
package com.telbetor.kalkulatorenergiebtke;

import android.app.Application;

public  class globalVars  extends Application {
    private static globalVars singleton;

    public static globalVars getInstance(){
        return singleton;
    }
    public static String curpages = "home";
    @Override
    public void onCreate() {
        super.onCreate();
        singleton=this;
    }
}
