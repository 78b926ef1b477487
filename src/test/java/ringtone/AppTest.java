/*
 * Runs the app under Robolectric as a user would: splash to home to the ringtone list, then the
 * play, set-as and permission flows. The tests check views, started intents, toasts and the stored
 * system defaults. PhoneProvider is registered under both the media store and the contacts
 * authority, so SetTone's insert and copy and the contact update all land in it. Its static fields
 * let a test read what was written or make inserts fail. setUp makes AsyncTask work run at once
 * and gives every sound a fixed length, and the tests then drive the main looper clock with idle.
 */
package ringtone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /** The phone's media store and contacts: keeps what is written, in one file. */
    public static class PhoneProvider extends ContentProvider {
        /**
         * Holds the last values passed to insert or update through either registration. It is
         * static, so both provider instances share it.
         */
        static ContentValues saved;
        /**
         * When true, insert returns null, which SetTone turns into a failed save.
         */
        static boolean full;

        @Override public boolean onCreate() { return true; }
        /**
         * Any new row gets id 1 under the given uri.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { saved = values; return full ? null : Uri.withAppendedPath(uri, "1"); }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { saved = values; return 1; }
        @Override public String getType(Uri uri) { return "audio/mpeg"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Every uri opens the same cache file "sound", so after a save its length equals the
            // number of bytes copied.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "sound"), ParcelFileDescriptor.parseMode(mode));
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every sound reports a 1000 ms length and no preparing delay, so a 100 ms idle leaves it
        // playing and a 2 s idle ends it.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // AsyncTask work runs at once on the calling thread, so SetTone has finished by the time
        // the next idle runs its posted result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowChoreographer.setPaused(true);
        // CONST fields are static, and these resets give each test the same starting count and no
        // saved sound.
        CONST.CURRENT_COUNT = 1;
        CONST.SELECTED_URL = null;
        PhoneProvider.full = false;
        Robolectric.setupContentProvider(PhoneProvider.class, MediaStore.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProvider.class, ContactsContract.AUTHORITY);
    }

    /** Runs what is due and a few frames; a playing sound (1 s) goes on. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void clickDialog(int button) {
        // Takes DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, and idle then runs whatever
        // the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Launcher → splash → (3 s) → home, as the phone runs it. */
    private ActivityHome startHome() throws InterruptedException {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertFalse(splash.isFinishing());
        // The splash's 3 s wait is passed on the wall clock with a 0.5 s margin, since idle only
        // moves the looper clock. idle then runs what the splash left on the main looper.
        Thread.sleep(3500);
        idle();
        assertTrue(splash.isFinishing());
        // The started intent is only recorded, so home is built from it by hand. Its component
        // shows that the splash chose ActivityHome.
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
        // visible() attaches the window, so the RecyclerView lays out its rows and row() can find
        // them.
        ActivityMain list = Robolectric.buildActivity(ActivityMain.class, next).setup().visible().get();
        idle();
        return list;
    }

    private static View row(ActivityMain list, int position) {
        // Returns null for a position that is not laid out, so the tests only reach rows on
        // screen.
        return ((RecyclerView) list.findViewById(R.id.recyclerView)).getLayoutManager().findViewByPosition(position);
    }

    private static void tap(ActivityMain list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }

    private static int icon(View row) {
        // Gives the drawable resource the play button was last set from, which the tests compare
        // with R.drawable.ic_play or ic_pause.
        return shadowOf(((ImageView) row.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a row and picks item which of its "set as" dialog. */
    private static void setAs(ActivityMain list, int which) {
        // Row 0 is the bell sound. The items go 0 ringtone, 1 alarm, 2 notification, 3 contact and
        // 4 share, as the tests below use them.
        tap(list, 0, R.id.relativeFull);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }

    private void allowWriteSettings(int mode) {
        // In these tests Settings.System.canWrite follows this app op: MODE_ERRORED makes it false
        // and MODE_ALLOWED makes it true.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void splashLeadsToHomeWithBannersAndTiles() throws Exception {
        ActivityHome home = startHome();
        // Once the splash has handed over, the test checks the home's action bar subtitle, its
        // banner and both tile labels.
        assertEquals(app.getString(R.string.app_name), home.getSupportActionBar().getSubtitle());
        assertEquals(View.VISIBLE, home.findViewById(R.id.nativeImageView).getVisibility());
        int primary = app.getResources().getColor(R.color.colorPrimary);
        assertEquals(primary, ((TextView) home.findViewById(R.id.textName1)).getCurrentTextColor());
        assertEquals(primary, ((TextView) home.findViewById(R.id.textName2)).getCurrentTextColor());
    }

    @Test
    public void homeTilesOpenListAndAccountAndShareApp() throws Exception {
        assertNotNull(startList());
        // A fresh home is built directly, without the splash, to test the account tile and the
        // share menu.
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.findViewById(R.id.goMain2).performClick();
        assertEquals(app.getString(R.string.account_url), shadowOf(home).getNextStartedActivity().getDataString());
        shadowOf(home).clickMenuItem(R.id.share_app);
        // The chooser wraps the real send intent in EXTRA_INTENT. The expected text is share_link
        // followed by the package name.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.share_link) + "com.example.musicapp", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backOnHomeAsksForRatingUntilRated() throws Exception {
        ActivityHome home = startHome();
        home.onBackPressed();
        // The first back on an unrated app shows the rating dialog, and its negative button still
        // closes home.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(home.isFinishing());

        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        home.onBackPressed();
        // The app is still unrated, so this back waits on the dialog instead of finishing.
        assertFalse(home.isFinishing());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.musicapp", shadowOf(home).getNextStartedActivity().getDataString());
        // Rating stored the RATE flag, so this back finishes with no dialog.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(new Preference(app).getBoolean(CONST.RATE));
    }

    @Test
    public void ratingFallsBackToTheWebLinkWithoutAStore() throws Exception {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        // With checkActivities on, starting an intent that nothing resolves throws. Only the web
        // link is made resolvable, so the store link fails and home must fall back to the web
        // link.
        shadowOf(home.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.share_link) + "com.example.musicapp"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        home.requestForRatingReview();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());
        assertTrue(new Preference(app).getBoolean(CONST.RATE));
    }

    @Test
    public void listShowsARowPerRingtoneWithItsRawFile() throws Exception {
        ActivityMain list = startList();
        String[] names = app.getResources().getStringArray(R.array.show_ringtone);
        RecyclerView recyclerView = list.findViewById(R.id.recyclerView);
        assertEquals(names.length, recyclerView.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(list, i).findViewById(R.id.header_title)).getText().toString());
            String raw = CONST.getRingtone(app).get(i).RAW_FILE_NAME;
            // Each raw name, minus ".mp3", must resolve to a raw resource, the same lookup SetTone
            // makes before copying.
            assertNotEquals(0, app.getResources().getIdentifier(raw.replace(".mp3", ""), "raw", app.getPackageName()));
        }
    }

    @Test
    public void playButtonPreviewsSwitchesAndStops() throws Exception {
        ActivityMain list = startList();
        tap(list, 0, R.id.btn_play);
        idle();
        assertTrue(iPlayer.isPlaying());
        assertEquals("bell.mp3", AdapterRingtone.playingRawFileName);
        assertEquals(R.drawable.ic_pause, icon(row(list, 0)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.equalizer_view).getVisibility());
        // Starting a preview raises the shared counter from setUp's 1 to 2.
        assertEquals(2, CONST.CURRENT_COUNT);

        // Tapping row 1's outer play area switches the single player to that row's sound and
        // resets row 0's icon.
        tap(list, 1, R.id.relViewPlayButton);
        idle();
        assertEquals("chime.mp3", AdapterRingtone.playingRawFileName);
        assertEquals(R.drawable.ic_play, icon(row(list, 0)));
        assertEquals(R.drawable.ic_pause, icon(row(list, 1)));

        // A second tap on the playing row stops it and hides its equalizer.
        tap(list, 1, R.id.btn_play);
        idle();
        assertFalse(iPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon(row(list, 1)));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.equalizer_view).getVisibility());
    }

    @Test
    public void rowShowsPlayAgainWhenTheSoundEnds() throws Exception {
        ActivityMain list = startList();
        tap(list, 0, R.id.btn_play);
        idle();
        // 2 s is past the 1000 ms length set in setUp, so the completion runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idle();
        assertFalse(iPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon(row(list, 0)));
    }

    @Test
    public void setAsChoiceRaisesTheAdCountAndPlayGoesOnWithoutAnAd() throws Exception {
        ActivityMain list = startList();
        setAs(list, 0);
        // A set-as choice puts the counter at FOR_SETTING. The play tap after it still starts the
        // sound and adds one.
        assertEquals(CONST.FOR_SETTING, CONST.CURRENT_COUNT);
        tap(list, 0, R.id.btn_play);
        assertTrue(iPlayer.isPlaying());
        assertEquals(CONST.FOR_SETTING + 1, CONST.CURRENT_COUNT);
    }

    @Test
    public void setAsRingtoneAlarmAndNotificationMakeTheSoundDefault() throws Exception {
        ActivityMain list = startList();
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};
        // The values 0 to 2 of which map onto types in the same order. Each pass saves a new row
        // and makes it that type's default.
        for (int which = 0; which < 3; which++) {
            setAs(list, which);
            assertEquals(Uri.parse(CONST.SELECTED_URL), RingtoneManager.getActualDefaultRingtoneUri(app, types[which]));
            assertEquals(app.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
        }
        // saved holds the last insert, from the notification pass, and it carries row 0's title.
        assertEquals("Bell", PhoneProvider.saved.getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(PhoneProvider.saved.getAsBoolean(MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
        // The copied file must be as long as the raw resource, which shows the whole sound was
        // written.
        assertEquals(app.getResources().openRawResourceFd(R.raw.bell).getLength(), new File(app.getCacheDir(), "sound").length());
    }

    @Test
    public void setAsFailsAndSaysSoWhenTheMediaStoreRefuses() throws Exception {
        // Set before the list starts, so SetTone's insert returns null.
        PhoneProvider.full = true;
        ActivityMain list = startList();
        setAs(list, 0);
        assertEquals(app.getString(R.string.set_fail), ShadowToast.getTextOfLatestToast());
        // No default was ever set, since SetTone fails before it reaches
        // setActualDefaultRingtoneUri.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void setAsContactPicksAContactAndGivesItTheSound() throws Exception {
        ActivityMain list = startList();
        setAs(list, 3);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(CONST.REQUEST_FOR_PICK_CONTACT, pick.requestCode);
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // Feeds the pick result back with a contact uri, and onActivityResult then updates that
        // contact through PhoneProvider.
        shadowOf(list).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(contact));
        // The contact's custom ringtone is the uri of the sound saved before the picker opened.
        assertEquals(CONST.SELECTED_URL, PhoneProvider.saved.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        assertEquals(app.getString(R.string.set_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsShareOffersTheSavedSound() throws Exception {
        ActivityMain list = startList();
        setAs(list, 4);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(CONST.SHARE_AUDIO_TITLE, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is the same uri that SetTone saved.
        assertEquals(Uri.parse(CONST.SELECTED_URL), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsWithoutRightsAsksForThemThenGoesOn() throws Exception {
        ActivityMain list = startList();
        // With write settings refused, set-as shows the explanation dialog instead of saving, so
        // no url is kept.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        setAs(list, 0);
        assertNull(CONST.SELECTED_URL);
        // The positive button requests the basic permissions under REQUEST_FOR_BASIC_PERMISSIONS.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(CONST.REQUEST_FOR_BASIC_PERMISSIONS, shadowOf(list).getLastRequestedPermission().requestCode);
        // Empty results are enough, because the handler ignores the grants and checks only
        // canWrite. canWrite is still false, so the handler opens the write-settings screen.
        list.onRequestPermissionsResult(CONST.REQUEST_FOR_BASIC_PERMISSIONS, new String[0], new int[0]);
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        // The op is granted before the result arrives, so onActivityResult finds canWrite true and
        // starts SetTone.
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(list).receiveResult(settings.intent, android.app.Activity.RESULT_OK, null);
        idle();
        assertEquals(Uri.parse(CONST.SELECTED_URL), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void playerResetsTheGivenButtonWhenTheSoundEnds() throws Exception {
        ActivityMain list = startList();
        tap(list, 0, R.id.btn_play);
        ImageView button = new ImageView(list);
        // Registers an extra ImageView, apart from the list rows, that the player sets back to
        // ic_play when the sound completes.
        iPlayer.notifyOnCompleteChangeSetRingtoneActivity(button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(iPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
