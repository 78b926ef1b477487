/*
 * Copies one bundled raw sound into a new media store audio row on a background thread, then acts
 * on it on the main thread according to its type. The selection comes in through the static
 * CONST.SELECTED_RAW_FILE_NAME, SELECTED_SHOW_FILE_NAME and SELECTED_TYPE, which must be set
 * before execute. The new row's uri goes back out through CONST.SELECTED_URL, which ActivityMain
 * reads again when a picked contact returns.
 */
package ringtone;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves the chosen sound (CONST.SELECTED_RAW_FILE_NAME) as an audio file in the media store and
 * keeps its uri in CONST.SELECTED_URL. Then, by CONST.SELECTED_TYPE, it makes the sound that
 * type's default, opens the contact picker, or shares it.
 */
@SuppressWarnings("deprecation")
public class SetTone extends AsyncTask<Void, Void, String> {

    private Activity activity;

    SetTone(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String rawFile = CONST.SELECTED_RAW_FILE_NAME;
        int type = CONST.SELECTED_TYPE;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, CONST.SELECTED_SHOW_FILE_NAME);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, rawFile);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // Each type sets at most one role flag: the contact type counts as a ringtone, and the
        // share type sets none of them.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE || type == CONST.TYPE_CONTACT);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        // Strips the extension to find the raw resource, so "bell.mp3" becomes R.raw.bell. The
        // name must hold a '.'. An unknown name gives id 0, which makes openRawResource throw
        // inside the try.
        int rawId = activity.getResources().getIdentifier(rawFile.substring(0, rawFile.lastIndexOf('.')), "raw", activity.getPackageName());
        ContentResolver resolver = activity.getContentResolver();
        try {
            // If insert returns null, as when the store takes no row, the next steps throw and the
            // catch returns FAIL_TASK before any default changes.
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (InputStream in = activity.getResources().openRawResource(rawId); OutputStream out = resolver.openOutputStream(uri)) {
                byte[] buffer = new byte[8192];
                // read gives -1 at the end of the stream, so the loop stops after writing the last
                // full or partial chunk.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            // Set only after every byte is written, so a failed copy leaves the previous value in
            // place.
            CONST.SELECTED_URL = uri.toString();
            if (type != CONST.TYPE_CONTACT && type != CONST.TYPE_SHARE) {
                RingtoneManager.setActualDefaultRingtoneUri(activity, type, uri);
            }
            return CONST.SUCCESS_TASK;
        } catch (Exception e) {
            e.printStackTrace();
            return CONST.FAIL_TASK;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (CONST.FAIL_TASK.equals(result)) {
            Toast.makeText(activity, R.string.set_fail, Toast.LENGTH_SHORT).show();
        } else if (CONST.SELECTED_TYPE == CONST.TYPE_CONTACT) {
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), CONST.REQUEST_FOR_PICK_CONTACT);
        } else if (CONST.SELECTED_TYPE == CONST.TYPE_SHARE) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("audio/mpeg");
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(CONST.SELECTED_URL));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(share, CONST.SHARE_AUDIO_TITLE));
        } else {
            Toast.makeText(activity, R.string.set_success, Toast.LENGTH_SHORT).show();
        }
    }
}
