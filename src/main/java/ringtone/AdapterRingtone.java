/*
 * Lists GSRingtone items in a RecyclerView, and each row previews its sound through the static
 * iPlayer. The static playingRawFileName records which file is playing, so every bind can draw the
 * pause icon and equalizer on just that row. After each play tap, notifyDataSetChanged rebinds all
 * rows. Play taps share a counter in CONST with the interstitial ad. Tapping a row opens a "set
 * as" dialog that records the choice in CONST statics, then starts SetTone once write permissions
 * allow it.
 */
package ringtone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.Arrays;
import java.util.List;

public class AdapterRingtone extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<GSRingtone> data;
    private Activity activity;
    /**
     * Static, so it is shared by every adapter instance. It is null when nothing is playing and
     * otherwise holds a RAW_FILE_NAME such as "name.mp3".
     */
    public static String playingRawFileName;

    AdapterRingtone(Activity activity, List<GSRingtone> data) {
        // The base context serves resources, the raw id lookup and permission checks. The activity
        // is kept for building dialogs and starting SetTone.
        this.context = activity.getBaseContext();
        this.data = data;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ListViewHolder(((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.adapter_ringtone, parent, false));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final GSRingtone file = data.get(position);
        final ListViewHolder viewHolder = (ListViewHolder) holder;
        viewHolder.header_title.setText(file.SHOW_FILENAME);
        // Rows are recycled, so each bind first resets to the stopped look. It then reapplies the
        // playing look only to the row matching playingRawFileName.
        viewHolder.equalizer.stopBars();
        viewHolder.equalizer.setVisibility(View.GONE);
        viewHolder.btn_play.setImageResource(R.drawable.ic_play);
        // isPlaying() must stay first in this condition, because playingRawFileName can be null
        // after a stop.
        if (iPlayer.isPlaying() && playingRawFileName.equals(file.RAW_FILE_NAME)) {
            viewHolder.equalizer.animateBars();
            viewHolder.equalizer.setVisibility(View.VISIBLE);
            viewHolder.btn_play.setImageResource(R.drawable.ic_pause);
        }

        // One listener serves both the play button and its surrounding container, so either tap
        // toggles the same row.
        View.OnClickListener mClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row that is currently playing stops it and clears the name, so no
                // row matches on the next rebind.
                if (iPlayer.isPlaying() && playingRawFileName.equals(file.RAW_FILE_NAME)) {
                    playingRawFileName = null;
                    iPlayer.stopPlaying();
                    viewHolder.equalizer.stopBars();
                    viewHolder.btn_play.setVisibility(View.VISIBLE);
                    viewHolder.btn_play.setImageResource(R.drawable.ic_play);
                } else {
                    // Every started preview increments CURRENT_COUNT, starting from 1. After four
                    // previews it reaches 5 (FINAL_SHOW), so the next tap shows the loaded ad
                    // instead of playing and resets the count to 1. If the ad is not loaded,
                    // playback continues and the count keeps rising.
                    if (CONST.mInterstitialAd.isLoaded() && CONST.CURRENT_COUNT >= CONST.FINAL_SHOW) {
                        notifyDataSetChanged();
                        CONST.mInterstitialAd.show();
                        CONST.CURRENT_COUNT = 1;
                    } else {
                        playingRawFileName = file.RAW_FILE_NAME;
                        // The raw resource name is the file name without its last extension. For
                        // example, "bell.mp3" looks up "bell" in the raw type.
                        int rawId = context.getResources().getIdentifier(playingRawFileName.substring(0, playingRawFileName.lastIndexOf('.')), "raw", context.getPackageName());
                        // createPath releases the previous player and builds a new one, so focus,
                        // start and the completion listener must follow it to act on the new
                        // player.
                        iPlayer.createPath(context, rawId);
                        iPlayer.requestAudioFocus();
                        iPlayer.startPlayer();
                        iPlayer.notifyDataOnCompletionListener();
                        viewHolder.btn_play.setImageResource(R.drawable.ic_pause);
                        CONST.CURRENT_COUNT++;
                    }
                }
                // Rebinding every row reverts the previously playing row to the play icon and
                // shows the equalizer only on the new one.
                notifyDataSetChanged();
            }
        };

        viewHolder.relViewPlayButton.setOnClickListener(mClick);
        viewHolder.btn_play.setOnClickListener(mClick);

        viewHolder.relativeFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label array, the icon array and the switch below all rely on the same index
                // order from 0 to 4, so reordering one means reordering all three.
                String[] strings = new String[]{context.getString(R.string.set_ringtone), context.getString(R.string.set_alarm),context.getString(R.string.set_notification),
                        context.getString(R.string.set_contact),context.getString(R.string.set_share)};
                Integer[] imageId = {R.drawable.ic_ringtone, R.drawable.ic_alarm, R.drawable.ic_notifications, R.drawable.ic_contact,R.drawable.ic_menu_share};
                ArrayAdapterWithIcon mArrayWithIconAdapter = new ArrayAdapterWithIcon(context, strings, imageId);
                new AlertDialog.Builder(activity).setTitle(R.string.set_txt_set_As).setAdapter(mArrayWithIconAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The chosen file and type are stored in CONST statics before setAsDefault
                        // runs.
                        CONST.SELECTED_RAW_FILE_NAME = file.RAW_FILE_NAME;
                        CONST.SELECTED_SHOW_FILE_NAME = file.SHOW_FILENAME;
                        switch (which) {
                            case 0:
                                CONST.SELECTED_TYPE = RingtoneManager.TYPE_RINGTONE;
                                break;
                            case 1:
                                CONST.SELECTED_TYPE = RingtoneManager.TYPE_ALARM;
                                break;
                            case 2:
                                CONST.SELECTED_TYPE = RingtoneManager.TYPE_NOTIFICATION;
                                break;
                            case 3:
                                CONST.SELECTED_TYPE = CONST.TYPE_CONTACT;
                                break;
                            case 4:
                                CONST.SELECTED_TYPE = CONST.TYPE_SHARE;
                                break;
                        }

                        // Setting the count to 20, which is at least FINAL_SHOW (5), makes the
                        // next preview tap show the interstitial if it is loaded.
                        CONST.CURRENT_COUNT = CONST.FOR_SETTING;
                        setAsDefault();
                    }
                }).show();
            }
        });
    }

    private void setAsDefault() {

        // Below API 23 no write-settings check is made. On 23 and above, canWrite passing is
        // enough. Otherwise storage, contacts and settings write permissions must all be granted,
        // or ActivityMain's permission dialog opens instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)) {
            new SetTone(activity).execute();
        } else {
            if ((ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED))
                new SetTone(activity).execute();
            else ActivityMain.openDialogForPermission();
        }
    }

    /**
     * Pairs each dialog label with the icon at the same index in the list built from imageIds.
     */
    public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

        private List<Integer> images;

        ArrayAdapterWithIcon(Context context, String[] items, Integer[] imageIds) {
            super(context, android.R.layout.select_dialog_item, items);
            images = Arrays.asList(imageIds);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = view.findViewById(android.R.id.text1);
            textView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

            // From API 17, relative drawables put the icon on the start side, which is the right
            // side in right-to-left layouts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
            }
            // 12dp is converted to pixels for the current density, for example 24px at density
            // 2.0.
            textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
            return view;
        }
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {

        private TextView header_title;
        private ImageView btn_play;
        RelativeLayout relativeFull;
        EqualizerView equalizer;
        private RelativeLayout relViewPlayButton;

        ListViewHolder(View itemView) {
            super(itemView);
            this.relativeFull = itemView.findViewById(R.id.relativeFull);
            this.header_title = itemView.findViewById(R.id.header_title);
            this.relViewPlayButton = itemView.findViewById(R.id.relViewPlayButton);
            this.btn_play = itemView.findViewById(R.id.btn_play);
            this.equalizer = itemView.findViewById(R.id.equalizer_view);
        }
    }
}
