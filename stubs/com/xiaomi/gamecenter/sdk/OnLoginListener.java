// Stand-in for the Xiaomi game-center sign-in SDK (not available here): the sign-in result listener.
package com.xiaomi.gamecenter.sdk;

public interface OnLoginListener {
    /** code 0 = signed in, -1 = no account; uid is null when no account signed in. */
    void onLoginResult(int code, String uid);
}
