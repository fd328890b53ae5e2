// Stand-in for the Xiaomi MiMo ad mediation SDK (not available here): the SDK init result listener.
package com.xiaomi.ad.mediation.internal.config;

public interface IMediationConfigInitListener {
    void onFailed(int errorCode);

    void onSuccess();
}
