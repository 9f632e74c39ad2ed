// Stand-in for the Facebook SDK's login button (see com.facebook.AccessToken): it signs nobody in
// by itself, so a click reports the user already signed in, or a cancel when there is none.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No login screen is opened here, so there is nobody to ask for them. */
    public void setPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (AccessToken.getCurrentAccessToken() == null)
                    callback.onCancel();
                else
                    callback.onSuccess(new LoginResult());
            }
        });
    }
}
