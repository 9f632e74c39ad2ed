// Stand-in for the Facebook SDK (see AccessToken): the "me" request answers, on the main thread,
// with the fields asked for of the user that the token carries.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parametros = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        parametros = parameters;
    }

    /**
     * Unlike the SDK, which calls the Graph API, this stub answers from the token's id, name and
     * e-mail, leaving out any other field.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                JSONObject eu = null;
                if (token != null) {
                    eu = new JSONObject();
                    try {
                        for (String campo : parametros.getString("fields", "id").split(",")) {
                            campo = campo.trim();
                            eu.putOpt(campo, campo.equals("id") ? token.userId
                                    : campo.equals("name") ? token.nome : campo.equals("email") ? token.email : null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                callback.onCompleted(eu, new GraphResponse());
            }
        });
    }
}
