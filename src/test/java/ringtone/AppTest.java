package ringtone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** The phone's media store and contacts: keeps what is written, in one file. */
    public static class PhoneProvider extends ContentProvider {
        static ContentValues saved;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { saved = values; return Uri.withAppendedPath(uri, "1"); }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { saved = values; return 1; }
        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "sound"), ParcelFileDescriptor.parseMode(mode));
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CONST.CURRENT_COUNT = 1;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launcher → splash → (3 s) → home, as the phone runs it. */
    private ActivityHome startHome() throws InterruptedException {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertFalse(splash.isFinishing());
        Thread.sleep(3500);
        idle();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), next.getComponent().getClassName());
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, next).setup().get();
        idle();
        return home;
    }

    /** Home → the ringtone tile → the list, laid out. */
    private ActivityMain startList() throws InterruptedException {
        ActivityHome home = startHome();
        home.findViewById(R.id.goMain1).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        ActivityMain list = Robolectric.buildActivity(ActivityMain.class, next).setup().visible().get();
        idle();
        return list;
    }

    private static View row(ActivityMain list, int position) {
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getLayoutManager().findViewByPosition(position);
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a row and picks item which of its "set as" dialog. */
    private static void setAs(ActivityMain list, int which) {
        row(list, 0).findViewById(R.id.relativeFull).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(which);
        idle();
    }

    private void allowWriteSettings(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    private Uri registerPhone() {
        Robolectric.setupContentProvider(PhoneProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    @Test
    public void splashLeadsToHomeWithBannersAndTiles() throws Exception {
        ActivityHome home = startHome();
        assertEquals(app.getString(R.string.app_name), home.getSupportActionBar().getSubtitle());
        assertEquals(View.VISIBLE, home.findViewById(R.id.nativeImageView).getVisibility());
        int primary = app.getResources().getColor(R.color.colorPrimary);
        assertEquals(primary, ((TextView) home.findViewById(R.id.textName1)).getCurrentTextColor());
        assertEquals(primary, ((TextView) home.findViewById(R.id.textName2)).getCurrentTextColor());
    }
}
