// Stand-in for the Facebook SDK's sign-in (a sign-in service, not rebuilt here). Nobody is signed
// in until setCurrentAccessToken is given a token; the token carries the user's id, name and e-mail.
package com.facebook;

import android.app.ActivityThread;
import android.content.Intent;

import java.util.Date;

public class AccessToken {
    static final String ACAO_MUDOU = "com.facebook.sdk.ACTION_CURRENT_ACCESS_TOKEN_CHANGED";
    private static AccessToken atual;
    static AccessToken anterior;

    final String userId, nome, email;
    private final Date expira;

    public AccessToken(String userId, String nome, String email, Date expira) {
        this.userId = userId;
        this.nome = nome;
        this.email = email;
        this.expira = expira;
    }

    public static AccessToken getCurrentAccessToken() {
        return atual;
    }

    /** Signs a user in (or out with null) and tells every live AccessTokenTracker of the app. */
    public static void setCurrentAccessToken(AccessToken token) {
        anterior = atual;
        atual = token;
        ActivityThread.currentApplication().sendBroadcast(new Intent(ACAO_MUDOU)
                .setPackage(ActivityThread.currentApplication().getPackageName()));
    }

    public boolean isExpired() {
        return new Date().after(expira);
    }
}
