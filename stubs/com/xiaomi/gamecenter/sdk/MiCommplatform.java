// Stand-in for the Xiaomi game-center sign-in SDK (not available here): sign-in always reports that no account signed in.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

public class MiCommplatform {
    private static final MiCommplatform INSTANCE = new MiCommplatform();

    private MiCommplatform() {
    }

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, OnLoginListener listener) {
        listener.onLoginResult(-1, null);
    }
}
