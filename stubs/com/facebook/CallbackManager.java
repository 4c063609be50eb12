// Stand-in for the Facebook SDK's CallbackManager: hands the sign-in screen's result to the
// callback that LoginManager registered with it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 64206;
    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void register(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            Bundle profile = data.getExtras();
            // The token wraps the returned extras as a profile, whereas the Facebook SDK's
            // AccessToken holds an access token string.
            callback.onSuccess(new LoginResult(new AccessToken(profile == null ? new Bundle() : profile)));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
