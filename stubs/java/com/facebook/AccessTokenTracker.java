// Stand-in for the Facebook SDK (see AccessToken): listens, from its creation on, for the signed-in
// user changing in this app.
package com.facebook;

import android.app.ActivityThread;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class AccessTokenTracker {
    public AccessTokenTracker() {
        ActivityThread.currentApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onCurrentAccessTokenChanged(AccessToken.anterior, AccessToken.getCurrentAccessToken());
            }
        }, new IntentFilter(AccessToken.ACAO_MUDOU));
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
