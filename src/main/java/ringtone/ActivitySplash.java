/*
 * Shows a splash screen while a full-screen interstitial loads into the shared
 * CONST.mInterstitialAd, which other screens reuse. A background thread waits three seconds, then
 * on the UI thread shows the ad if it is loaded or goes straight to ActivityHome. Closing the ad
 * leads to ActivityHome through the listener set in onCreate.
 */
package ringtone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

@SuppressWarnings("deprecation")
public class ActivitySplash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        CONST.mInterstitialAd = new InterstitialAd(this);
        CONST.mInterstitialAd.setAdUnitId(getString(R.string.adFull));
        CONST.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        CONST.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Dismissing the interstitial is the second route to the home screen. The first is
                // the load-thread fallback when no ad is ready.
                finishAdAndGoToMainActivity();
            }
        });

        new LoadThread().start();
    }

    void finishAdAndGoToMainActivity() {
        // Finishing first takes the splash off the back stack, so back from home never returns
        // here.
        finish();
        startActivity(new Intent(ActivitySplash.this, ActivityHome.class));
    }

    @Override
    public void onBackPressed() {
        finish();
        // Back during the splash ends the whole process rather than just this activity.
        System.exit(0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);
    }

    private class LoadThread extends Thread {

        long MILLI_SEC = 3000;

        public void run() {
            try {
                sleep(MILLI_SEC);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Running in finally means the UI step happens even when the sleep is interrupted.
                ActivitySplash.this.runOnUiThread(new ShowAdOrGoOn());
            }
        }

        class ShowAdOrGoOn implements Runnable {
            @Override
            public void run() {
                // Loading is checked only once, when the delay ends. If the ad arrives later, it
                // is not shown here.
                if (CONST.mInterstitialAd.isLoaded()) {
                    CONST.mInterstitialAd.show();
                } else {
                    finishAdAndGoToMainActivity();
                }
            }
        }
    }
}
