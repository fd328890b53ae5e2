/*
 * Shows the startup splash screen and decides when to hand over to MainUI. onCreate reads an
 * optional timeout extra and a stored boolean flag. When the flag is false it opens MainUI at
 * once; otherwise it initializes the MiMo ad SDK and, on success, loads a splash ad on the main
 * thread. Ad dismissal, skip, load error, SDK init failure or a 7 s fallback timer lead to
 * navigateToMain, which starts MainUI and finishes this activity. navigationLocked and mainOpened
 * keep these paths from opening MainUI a second time.
 */
package com.lemon.play.supertractor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lemon.play.supertractor.mi.R;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

public class SplashActivity extends Activity {
    private static String splashPlacementId = "YOUR_SPLASH_AD_ID";
    private MMAdSplash splashAd;
    /**
     * Ad timeout in milliseconds handed to splashAdTimeOut; onCreate replaces the 1000 default
     * with the "timeout" intent extra when present.
     */
    private int timeoutMillis = 1000; // 展示时间
    /**
     * Set by navigateToMain; the ad and init-failure callbacks skip navigation while it is true.
     * mainOpened is the separate guard checked by the fallback timer.
     */
    private boolean navigationLocked = false;
    public boolean mainOpened = false;

    /**
     * Sets both guards before starting MainUI, then finishes so the splash leaves the back stack.
     */
    private void navigateToMain() {
        mainOpened = true;
        navigationLocked = true;
        Intent intent = new Intent(this, MainUI.class);
        startActivity(intent);
        finish();
    }

    private void loadSplashAd() {
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.splashAdTimeOut = timeoutMillis;
        adConfig.setSplashActivity(this);
        adConfig.setSplashContainer(findViewById(R.id.splash_container));
        View view = findViewById(R.id.slogan_view_group);
        // The slogan area's background must be a plain ColorDrawable, otherwise this cast throws;
        // its color is passed to the ad as sloganColor.
        ColorDrawable background = (ColorDrawable) view.getBackground();
        adConfig.sloganColor = background.getColor();
        splashAd = new MMAdSplash(this, splashPlacementId);
        // The ad object is created and given its onCreate call before load is requested.
        splashAd.onCreate();
        splashAd.load(adConfig, new MMAdSplash.SplashAdInteractionListener() {
            @Override
            public void onAdClicked() {
                // Clicking clears the lock, so a later dismiss or skip callback can still open
                // MainUI.
                SplashActivity.this.navigationLocked = false;
                Toast.makeText(SplashActivity.this, "onAdClicked", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdDismissed() {
                if (!navigationLocked)
                    navigateToMain();
            }

            @Override
            public void onAdSkip() {
                System.out.println("开屏");
                if (!navigationLocked)
                    navigateToMain();
            }

            @Override
            public void onError(MMAdError error) {
                System.out.println("开屏"+error.errorMessage);
                if (!navigationLocked)
                    navigateToMain();
            }

            @Override
            public void onAdShow() {
                // 开屏广告展示成功
            }
        });

        // 加一个7s的缓冲，防止开屏广告从未回调
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checks mainOpened, which only navigateToMain sets, so the timer navigates only
                // if no other path already has.
                if (!mainOpened) {
                    navigateToMain();
                }
            }
        }, 7000);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Intent intent = getIntent();
        timeoutMillis = intent.getIntExtra("timeout", 1000);
        // Without the stored flag the SDK is never initialized and no ad is shown; MainUI opens
        // straight away.
        if (getSharedPreferences("com.lemon.play.supertractor.mi", 0).getBoolean("ysxy", false)) {
            MiMoNewSdk.init(this, "YOUR_MIMO_APP_ID", getString(net.uuapps.ad.R.string.app_name), new MIMOAdSdkConfig.Builder().setDebug(false).build(), new IMediationConfigInitListener() {
                @Override
                public void onFailed(int errorCode) {
                    // Attention!!! This error means you cannot showAd due to sdk init failed.
                    System.out.println("mediation config init failed" + errorCode);
                    if (!navigationLocked) navigateToMain();
                }

                @Override
                public void onSuccess() {
                    System.out.println("mediation config init success");
                    MMUApplication.sdkReady = true;
                    // Posting to the main looper runs loadSplashAd, with its view lookups, on the
                    // UI thread, whichever thread delivers onSuccess.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            loadSplashAd();
                        }
                    });
                }
            });
        } else {
            navigateToMain();
        }
    }

    /**
     * Left empty so the back key cannot close the splash before one of the navigation paths opens
     * MainUI.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
