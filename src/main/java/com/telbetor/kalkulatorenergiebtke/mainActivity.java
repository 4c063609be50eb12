/*
 * Hosts a full-screen WebView that loads a local HTML page and gives its JavaScript a bridge
 * object for audio playback, stored settings, page reloads and Facebook login. Bridge calls arrive
 * off the UI thread, so audio and reload requests are posted to it with runOnUiThread before
 * touching the players or the WebView. Two MediaPlayer fields are shared: mp plays one-shot sounds
 * and mp2 plays a looping background track that the lifecycle methods pause and resume. A Facebook
 * login fetches the user's email, stores it under the same preference key the page writes, and
 * reports back by calling gonext or gonexterr in the page. onActivityResult passes login results
 * to the callback manager that onFblogin creates.
 */
package com.telbetor.kalkulatorenergiebtke;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class mainActivity extends Activity {
    /**
     * Created anew on each login request and used by onActivityResult to pass the login screen's
     * result back to the registered callback.
     */
    private CallbackManager callbackManager;
    private WebView mWebView;
    /**
     * Player for short sounds from playAudio; it is replaced on every call, so only one such sound
     * plays at a time.
     */
    private MediaPlayer mp;
    /**
     * Looping background player, and the only player that the lifecycle methods pause and resume.
     */
    private MediaPlayer mp2;
    /**
     * Name of the private preferences file that the bridge methods and the login callback share.
     */
    public static final String PREFERENCES_FILE_NAME = "mkalkuPref";
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The SDK is initialised here, before the page can trigger any login call.
    	FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);  
		// Keeps the display awake while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mWebView = findViewById(R.id.activity_html); 
        mWebView.setWebChromeClient(new WebChromeClient()); 
        // JavaScript must be on, both for the page itself and for the bridge object registered
        // below.
        mWebView.getSettings().setJavaScriptEnabled(true);  
        // Together with the next line, this makes the page use its viewport setting and zoom out
        // to fit the screen width.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);
        mWebView.getSettings().setDisplayZoomControls(false);
        // Lets the page start sounds without a tap; the setter only exists from this API level on,
        // hence the version check.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
        	mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Bridge exposed to the page's JavaScript as "jslock"
    	mWebView.addJavascriptInterface(new Object()
        {
    		@SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void stopAudio()
            {
                // Bridge methods run on a WebView background thread, so the player work is moved
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        xstopAudio();
                    }
                });
            }
    		@SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void playAudio(final String xaud)
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        xplayAudio(xaud);
                    }
                });
            }
    		@SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void playAudioBG(final String yaud)
            {
                runOnUiThread(new Runnable() {
                    public void run() {
                        xplayAudioBG(yaud);
                    }
                });
            }
    		@SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void fbconnects()
            {
                // Unlike the audio methods, this calls onFblogin directly on the bridge thread.
                onFblogin();
            }
    		@SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void actreset()
            {
                onActreset();
            }
    		@SuppressLint("JavascriptInterface")
            @JavascriptInterface
             public void acthome()
            {
                 onActhome();
            }
            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void saveSounds(String xsounds){
                // Overwrites the stored sound setting with whatever string the page passes; commit
                // writes the change before returning.
                SharedPreferences settingsfile =
                        getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
                SharedPreferences.Editor myeditor = settingsfile.edit();
                myeditor.putString("xsounds", xsounds);
                myeditor.commit();
            }
            @SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public String getSounds(){
                SharedPreferences settingsfile =
                        getSharedPreferences(mainActivity.PREFERENCES_FILE_NAME, MODE_PRIVATE);
                // Gives back an empty string when nothing has been saved yet.
                String xsounds = settingsfile.getString("xsounds","");
                System.out.println(xsounds);
                return xsounds;
            }
    		@SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public void savedata(String xemail){
                SharedPreferences settingsfile =
                        getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
                SharedPreferences.Editor myeditor = settingsfile.edit();
                // This is the same key the Facebook callback writes, so a value from the page and
                // a login result overwrite each other.
                myeditor.putString("xemail", xemail);
                myeditor.commit();
            }
    		@SuppressLint("JavascriptInterface")
            @JavascriptInterface
            public String getUsers(){
    			SharedPreferences settingsfile =
    					getSharedPreferences(mainActivity.PREFERENCES_FILE_NAME, MODE_PRIVATE);
                // Reads whichever email was written last, whether by savedata or by a successful
                // Facebook login.
                String xemail = settingsfile.getString("xemail","");
                System.out.println(xemail);
    			return xemail;
            }
        }, "jslock");  
              
        mWebView.loadUrl("file:///android_asset/index.html");  
    }
    private void onActreset() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Reloads the start page with the query acts=again, whereas onActhome loads it
                // with no query.
                mWebView.loadUrl("file:///android_asset/index.html?acts=again");
            }
        });
    }

    public  void onActhome() {
        // Posted to the UI thread because it is called from the bridge thread.
        runOnUiThread(new Runnable() {
            public void run() {
                mWebView.loadUrl("file:///android_asset/index.html");
            }
        });
    }
    private void onFblogin(){
		// A fresh manager for each request replaces any earlier one, so onActivityResult feeds
		// only the latest login.
		callbackManager = CallbackManager.Factory.create();
    	LoginManager.getInstance().logInWithReadPermissions(mainActivity.this, Arrays.asList("email"));
    	LoginManager.getInstance().registerCallback(callbackManager,
    			new FacebookCallback<LoginResult>() {
    				@Override
    				public void onSuccess(LoginResult loginResult) {
    					// On success, a Graph "me" request is built with the new token; its fields
    					// are set below before it runs asynchronously.
    					GraphRequest request = GraphRequest.newMeRequest(
    							loginResult.getAccessToken(),
    							new GraphRequest.GraphJSONObjectCallback() {
    								@Override
    								public void onCompleted(
    										JSONObject object,
    										GraphResponse response) {
    									// A failed request (e.g. no network) hands over no object.
    									if (object == null) {
    										mWebView.loadUrl("javascript:gonexterr()");
    										return;
    									}
    									try {
    										String fbemail;
    										// The id and name values are read but never used; a
    										// response that lacks either throws and takes the
    										// error path.
    										object.getString("id");
    										object.getString("name");
    										// If the email field is missing, getString throws a
    										// JSONException, which also ends in gonexterr.
    										fbemail = object.getString("email");
    										SharedPreferences settingsfile =
    												getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
    										SharedPreferences.Editor myeditor = settingsfile.edit();
    										myeditor.putString("xemail", fbemail);
    										 myeditor.commit();
    										 // Tells the page the email is stored, so the page can
    										 // then fetch it through getUsers.
    										 mWebView.loadUrl("javascript:gonext()");
    									} catch (JSONException e) {
    										mWebView.loadUrl("javascript:gonexterr()");
    									}
    								}
    							});
    					Bundle parameters = new Bundle();
    					// Limits the response to the three fields the callback reads.
    					parameters.putString("fields", "id,name,email");
    					request.setParameters(parameters);
    					request.executeAsync();
    				}
    				@Override
    				public void onCancel() {
    					// Cancel and error both call gonexterr, so the page handles them as a
    					// single failure case.
    					mWebView.loadUrl("javascript:gonexterr()");
    				}
    				@Override
    				public void onError(FacebookException exception) {
    					mWebView.loadUrl("javascript:gonexterr()");
   				}
    			});
    }
    @Override 
    public void onResume() {
        // Restarts the background track paused in onPause or onStop; a paused sound in mp is not
        // restarted.
        super.onResume();
        if (mp2!=null)
        {if (!mp2.isPlaying()){
        	mp2.start();
          	}}
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Only the background track is paused here; a short sound in mp is left to finish.
        if (mp2!=null)
        {if (mp2.isPlaying()){
        	mp2.pause();
          	}}
        }
    
    @Override
    public void onStop() {
        super.onStop();
        // Repeats the pause from onPause; when both run, the isPlaying check turns this second
        // pause into a no-op.
        if (mp2!=null)
        {if (mp2.isPlaying()){
        	mp2.pause();
          	}}
        }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the login screen's result to the Facebook callback manager so that the registered
        // callback fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
    	// Back does not close the activity directly; the dialog cannot be dismissed without
    	// choosing one of its two buttons.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage("Mau keluar dari Aplikasi?")
    	       .setCancelable(false)
    	       .setPositiveButton("Keluar", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	// Both players are released before finish so neither outlives the activity.
    	        	if (mp!=null){
    	        	    mp.stop();
    	        	    mp.release();
    	        	    mp = null;
    	        	}
    	        	if (mp2!=null){
    	        	    mp2.stop();
    	        	    mp2.release();
    	        	    mp2 = null;
    	        	}
    	            finish();
    	           }
    	       })
    	       .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   // Closes only the dialog, so the activity and its audio carry on.
    	        	   dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();  
    }
    
    public void xplayAudio(String aud) { 
    	try {
	            // Stops and frees any previous sound, so a new call cuts it off instead of
	            // overlapping it.
	            if (mp!=null)	
	            {
	            		mp.stop();
		        	    mp.release();
		        	    mp = null;
	            }    	
	            // aud is a path inside the app's assets; if openFd throws, mp stays null and the
	            // catch below only prints the trace.
	            AssetFileDescriptor Descriptor = getAssets().openFd(aud);
	            mp= new MediaPlayer();      
	            // The offset and length select this asset's bytes within the file the descriptor
	            // refers to.
	            mp.setDataSource(Descriptor.getFileDescriptor(), Descriptor.getStartOffset(), Descriptor.getLength());      
	            Descriptor.close();
	            // prepare blocks until the player is ready, so start can follow at once on the UI
	            // thread.
	            mp.prepare();
	            mp.start();
	        
        	} 
        	catch (Exception e){
	            // Any failure is only printed, and nothing is reported back to the page.
	            e.printStackTrace();
	        }    
    } 
    
    public void xplayAudioBG(String aud) { 
    	try {
    				// The old background track is stopped and freed first, so that only one loop
    				// plays at a time.
    				if (mp2!=null)	
    	            {
	            		mp2.stop();
		        	    mp2.release();
		        	    mp2 = null;
    	            }
    				
    	            AssetFileDescriptor Descriptor = getAssets().openFd(aud);
    	            mp2= new MediaPlayer();      
    	            mp2.setDataSource(Descriptor.getFileDescriptor(), Descriptor.getStartOffset(), Descriptor.getLength());      
    	            Descriptor.close();
    	            mp2.prepare();
    	            // Looping keeps the track repeating until xstopAudio runs or the user exits
    	            // through the back dialog.
    	            mp2.setLooping(true); 
    	            mp2.start();
	        	} 
        	catch (Exception e){
	            e.printStackTrace();
	        }    
    }
    
    public void xstopAudio() { 
    	try {
		        	// With no background track, mp2 is null and the exception this raises is
		        	// caught and printed, so stopAudio then only logs.
		        	mp2.stop();
	        	    mp2.release();
	        	    mp2 = null;
	        	} 
        	catch (Exception e){
	            e.printStackTrace();
	        }    
    }

}
