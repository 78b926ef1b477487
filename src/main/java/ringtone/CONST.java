/*
 * Holds app-wide constants and mutable static state: the rate preference key, the file and type
 * picked in the "set as" dialog, the ad counter and its thresholds, request codes, extra type
 * codes and the shared interstitial. getRingtone builds the list shown by AdapterRingtone from two
 * parallel string arrays.
 */
package ringtone;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class CONST {

    public static String PACKAGE_NAME = "APP";
    public static String SHARE_AUDIO_TITLE = "Share Audio File";
    public static String RATE = "RATE1";
    public static String SELECTED_URL;
    public static String SELECTED_RAW_FILE_NAME;
    public static String SELECTED_SHOW_FILE_NAME;
    public static int SELECTED_TYPE;
    /**
     * Ad counter: raised per preview, reset to 1 after the ad is shown, and set to FOR_SETTING
     * after a "set as" choice.
     */
    public static int CURRENT_COUNT = 1;
    public static final String SUCCESS_TASK = "SUCCESS";
    public static final String FAIL_TASK = "FAIL";
    public static final int REQUEST_FOR_BASIC_PERMISSIONS = 101;
    public static final int REQUEST_FOR_PICK_CONTACT = 505;
    public static final int REQUEST_FOR_WRITE_SETTINGS = 404;
    public static final int FOR_ON_RESUME = 4;
    public static final int FOR_SETTING = 20;
    public static final int FINAL_SHOW = 5;

    /**
     * These extend the RingtoneManager type values stored in SELECTED_TYPE, so they must stay
     * distinct from those.
     */
    public static final int TYPE_CONTACT = 104;
    public static final int TYPE_SHARE = 105;
    public static InterstitialAd mInterstitialAd;

    public static List<GSRingtone> getRingtone(Context context) {
        String[] showFileName = context.getResources().getStringArray(R.array.show_ringtone);
        String[] rawFileName = context.getResources().getStringArray(R.array.raw_file_ringtone);
        List<GSRingtone> ringtoneList = new ArrayList<>();
        // The display-name array sets the count, and the raw-name array must be at least as long.
        // Each raw name gets ".mp3" appended, so "bell" becomes "bell.mp3", which the adapter
        // strips again at the last dot.
        for (int i = 0; i < showFileName.length; i++) {
            String rawFile = rawFileName[i] + ".mp3";
            ringtoneList.add(new GSRingtone(rawFile, showFileName[i]));
        }
        return ringtoneList;
    }
}
