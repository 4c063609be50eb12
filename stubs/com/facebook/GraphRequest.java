// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, on the main thread,
// with those of the asked "fields" that the signed-in profile holds; no network is used. A
// profile with no "id" can't be looked up, so the request fails and hands over no object.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Map<String, Object> fields = new HashMap<>();
        for (String field : parameters.getString("fields", "").split(",")) {
            String value = accessToken.profile.getString(field.trim());
            if (value != null) {
                fields.put(field.trim(), value);
            }
        }
        final JSONObject object = accessToken.profile.containsKey("id") ? new JSONObject(fields) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(object, new GraphResponse());
            }
        });
    }
}
