/*
 * Runs the home screen: it loads two banner ads, opens the ringtone list or an external account
 * link from two tap targets, and offers a share action in the menu. The large banner's load result
 * toggles a fallback image in the same layout. Back presses are intercepted by a rating dialog
 * until a stored rate flag becomes true. The Preference object made at the end of onCreate is read
 * by the back handler and written by the dialog's positive button, so both rely on onCreate having
 * run first.
 */
package ringtone;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActivityHome extends AppCompatActivity {

    Preference prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The layout may have no toolbar, so the title is blanked and the app name is set as the
        // subtitle only when one is found.
        if (toolbar != null) {
            toolbar.setTitle("");
            toolbar.setSubtitle(getString(R.string.app_name));
            setSupportActionBar(toolbar);
        }

        //AD
        final AdView adViewBanner = findViewById(R.id.adViewLarge);
        adViewBanner.loadAd(new AdRequest.Builder().build());

        // The fallback image fills the large banner's place: it is hidden once an ad loads and
        // shown when loading fails. Until either callback arrives, its visibility is whatever the
        // layout sets.
        adViewBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                findViewById(R.id.nativeImageView).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                findViewById(R.id.nativeImageView).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });

        // The smart banner has no listener, so whether it loads or fails changes no other view.
        AdView adViewSmartBanner = findViewById(R.id.adViewSmart);
        adViewSmartBanner.loadAd(new AdRequest.Builder().build());

        ((TextView) findViewById(R.id.textName1)).setTextColor(ContextCompat.getColor(this.getApplication(), R.color.colorPrimary));
        ((TextView) findViewById(R.id.textName2)).setTextColor(ContextCompat.getColor(this.getApplication(), R.color.colorPrimary));

        findViewById(R.id.goMain1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityHome.this.getApplication(), ActivityMain.class));
            }
        });

        findViewById(R.id.goMain2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The account link comes from string resources and opens in any app that
                    // handles ACTION_VIEW for that URI.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.account_url))));
                } catch (ActivityNotFoundException anf) {
                    // No app on this device opens the link, so the tap does nothing.
                }
            }
        });

        // Back presses and the rating dialog both read or write this, so it must be set before the
        // user can press back.
        prefs = new Preference(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share_app:
                // Sharing is delegated to ActivityMain's static helper. Any other item falls
                // through to the default handling.
                ActivityMain.shareApp(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onBackPressed() {
        // While the rate flag is false, back opens the rating dialog instead of leaving. For
        // example, on first use back shows the dialog. "Later" finishes the activity without
        // storing the flag, so the dialog appears again on a later visit. "OK" stores the flag,
        // after which back exits normally.
        if (!prefs.getBoolean(CONST.RATE)) {
            requestForRatingReview();
            return;
        }
        super.onBackPressed();
    }

    void requestForRatingReview() {
        // The title is the rate title, a space, then the app name.
        String title = getResources().getString(R.string.rate_title) + " " + getResources().getString(R.string.app_name);
        String message = getResources().getString(R.string.rate_msg);
        String ok = getResources().getString(R.string.rate_ok);
        String later = getResources().getString(R.string.rate_later);
        DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The store-app URI is tried first. If no app can open it, the web link built
                    // from the share_link prefix plus the package id is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.musicapp")));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.share_link) + "com.example.musicapp")));
                }
                // The flag is saved only after one of the store launches, so the dialog no longer
                // blocks back.
                prefs.setBoolean(CONST.RATE, true);
            }
        };
        DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };

        // ActivityMain builds and shows the dialog from these labels and the two listeners.
        ActivityMain.showDialog(this, title, message, ok, positiveClick, later, negativeClick);
    }
}
