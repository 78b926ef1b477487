package ringtone;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean flags kept in the SharedPreferences file named CONST.PACKAGE_NAME. Unset flags read as
 * false.
 */
public class Preference {

    private SharedPreferences sharedPreferences;

    public Preference(Context context) {
        sharedPreferences = context.getSharedPreferences(CONST.PACKAGE_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
