/*
 * Wraps one static MediaPlayer that is shared across the app. The constructor creates an empty
 * player and keeps the adapter that is refreshed when playback completes. A preview runs
 * createPath, requestAudioFocus, startPlayer, then one of the two completion-listener setters.
 * requestAudioFocus uses the AudioManager fetched in createPath, and each later call acts on the
 * player that createPath built.
 */
package ringtone;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

public class iPlayer {

    private static MediaPlayer mediaPlayer;
    private static AdapterRingtone adapterRingtone;
    private static AudioManager audioManager;
    private static AudioAttributes mPlaybackAttributes;
    private static AudioFocusRequest mFocusRequest;

    /**
     * Must run before isPlaying, which reads the player directly. Constructing again replaces the
     * shared player and adapter for every caller.
     */
    public iPlayer(AdapterRingtone adapterRingtone) {
        mediaPlayer = new MediaPlayer();
        iPlayer.adapterRingtone = adapterRingtone;
    }

    public static void stopPlaying() {
        // Stops only when a player exists and is playing. Otherwise the call does nothing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
    }

    public static boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public static void createPath(Context context, int rawId) {
        // The old player is stopped and released before a new one is created for the given raw id.
        stopPlaying();
        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(context, rawId);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void startPlayer() {
        mediaPlayer.start();
    }

    public static void notifyDataOnCompletionListener() {

        // When playback ends, the player is stopped and every adapter row is rebound, so the
        // finished row shows the play icon again.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
                adapterRingtone.notifyDataSetChanged();
            }
        });
    }

    @SuppressWarnings("deprecation")
    public static void requestAudioFocus() {

        // API 26 and above build an AudioFocusRequest with media and music attributes and allow
        // delayed gain. Older versions use the stream-based call. Both focus listeners are empty,
        // so a focus change does not pause playback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            mPlaybackAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();

            mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(mPlaybackAttributes).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {

                }
            }, new Handler()).build();

            audioManager.requestAudioFocus(mFocusRequest);

        } else {
            audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {

                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }


    public static void notifyOnCompleteChangeSetRingtoneActivity(final ImageView imageView) {
        // A player holds one completion listener, so this replaces the adapter-refreshing one and
        // resets only the given image to the play icon.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
                imageView.setImageResource(R.drawable.ic_play);
            }
        });
    }
}
