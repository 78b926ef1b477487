package ringtone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

/**
 * The ringtone list. It also asks for the rights that "set as" needs and applies a picked
 * contact's ringtone.
 */
public class ActivityMain extends AppCompatActivity {

    /**
     * The list screen that openDialogForPermission asks from.
     */
    static ActivityMain activityMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activityMain = this;

        // iPlayer needs its player before any row binds, as the rows ask iPlayer.isPlaying.
        AdapterRingtone adapterRingtone = new AdapterRingtone(this, CONST.getRingtone(this));
        new iPlayer(adapterRingtone);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapterRingtone);
    }

    /**
     * Offers the store link of this app (share_link plus the app id) to any app that sends text.
     */
    static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_link) + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, null));
    }

    static void showDialog(Activity activity, String title, String message, String ok, DialogInterface.OnClickListener okClick, String later, DialogInterface.OnClickListener laterClick) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(ok, okClick).setNegativeButton(later, laterClick).show();
    }

    /**
     * Explains why, then asks for the runtime permissions. Writing system settings is asked for
     * after them, in onRequestPermissionsResult.
     */
    static void openDialogForPermission() {
        final ActivityMain activity = activityMain;
        showDialog(activity, activity.getString(R.string.set_txt_set_As), activity.getString(R.string.permission_msg), activity.getString(R.string.permission_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_SETTINGS}, CONST.REQUEST_FOR_BASIC_PERMISSIONS);
            }
        }, activity.getString(R.string.rate_later), null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CONST.REQUEST_FOR_BASIC_PERMISSIONS) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), CONST.REQUEST_FOR_WRITE_SETTINGS);
        } else {
            new SetTone(this).execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONST.REQUEST_FOR_WRITE_SETTINGS && Settings.System.canWrite(this)) {
            new SetTone(this).execute();
        } else if (requestCode == CONST.REQUEST_FOR_PICK_CONTACT && resultCode == RESULT_OK && data != null) {
            // The picked contact's uri takes the saved sound as its own ringtone.
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, CONST.SELECTED_URL);
            boolean done = getContentResolver().update(data.getData(), values, null, null) > 0;
            Toast.makeText(this, done ? R.string.set_success : R.string.set_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
