// Stand-in for the Xiaomi MiMo ad mediation SDK (not available here): a splash load always reports that no ad is served.
package com.xiaomi.ad.mediation.splashad;

import android.app.Activity;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdSplash {
    public interface SplashAdInteractionListener {
        void onAdClicked();

        void onAdDismissed();

        void onAdSkip();

        void onError(MMAdError error);

        void onAdShow();
    }

    public MMAdSplash(Activity activity, String placementId) {
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, SplashAdInteractionListener listener) {
        listener.onError(new MMAdError(-1, "no ad is served here"));
    }
}
