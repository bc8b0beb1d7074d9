/*
 * Fills a list with recordings from a list of file paths, one inflated row per path showing the
 * file name with share, delete and play/pause buttons. Each row gets its own prepared MediaPlayer,
 * kept in the players map by path, so deleting a file can release that file's player. Deleting
 * asks for confirmation and removes the file from disk and from the list. It then calls
 * notifyDataSetChanged, so the rows are rebuilt with new positions.
 */
package com.melsatix.voicerecorder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class COM_MELSATIX_AudioAdapter extends BaseAdapter {

    /**
     * The constructor keeps the caller's list itself, so deletions made here also change the
     * caller's list.
     */
    ArrayList<String> filelist = new ArrayList<String>();
    Context context;
    int layoutResourceId;
    /** The player of each recording's current row; a rebuilt row releases the one before it. */
    HashMap<String, MediaPlayer> players = new HashMap<String, MediaPlayer>();

    public COM_MELSATIX_AudioAdapter(Context c, int layoutResourceId, ArrayList<String> filelists) {
        super();
        this.context = c;
        this.layoutResourceId = layoutResourceId;
        filelist = filelists;
    }

    public int getCount() {
        return filelist.size();
    }

    /**
     * No item object is given; rows read the path straight from filelist by position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * The convertView passed in is not reused: every call inflates a fresh row, so every call also
     * builds a new player for that path.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.com_melsatix_list_layout, null);
        TextView name = convertView.findViewById(R.id.name);
        ImageView share = convertView.findViewById(R.id.share);
        ImageView delete = convertView.findViewById(R.id.delete);
        final ImageView play = convertView.findViewById(R.id.play);
        // The row's tab takes 1008 of the 1080 reference width, for example 720*1008/1080 = 672
        // pixels on a 720-wide screen.
        SetUILinear(context, convertView.findViewById(R.id.layout_tab), 1008, 178);

        // Only the last path segment is shown, such as take.wav from a full storage path.
        name.setText(new File(filelist.get(position)).getName());

        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The authority is the package name plus .provider, which has to match a
                // FileProvider authority declared for the app.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(filelist.get(position)));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The receiving app gets read access to the content URI only through this grant.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("audio/*");
                // If no app can take the share, the exception is caught and the tap does nothing.
                try {
                    context.startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // position is captured when the row is built; after a deletion,
                // notifyDataSetChanged rebuilds the rows, so each listener gets a fresh index.
                deleteRecording(filelist.get(position), position);
            }
        });

        // Each row prepares its own MediaPlayer from the path while the row is built, and the
        // player of the row it replaces is released. If setDataSource or prepare throws, the
        // error is only printed and the play listener is still attached.
        final String path = filelist.get(position);
        final MediaPlayer player = new MediaPlayer();
        MediaPlayer old = players.put(path, player);
        if (old != null) {
            old.release();
        }
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println("Exception of type : " + e.toString());
            e.printStackTrace();
        }
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row goes by its own player: a tap starts it unless it is playing, and
                // pauses it if it is.
                if (!player.isPlaying()) {
                    play.setImageResource(R.drawable.pause);
                    player.start();

                } else {
                    play.setImageResource(R.drawable.play);
                    player.pause();
                }
            }
        });

        // When playback ends on its own, the icon goes back to play, and the next tap starts
        // again.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                play.setImageResource(R.drawable.play);
            }
        });
        return convertView;
    }

    /**
     * Nothing changes until the user confirms, and only a successful delete releases the player
     * and removes the row.
     */
    private void deleteRecording(final String path, final int pos) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage("Are you sure,You want to Delete?");
        alertDialogBuilder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                File file = new File(path);
                if (file.exists()) {
                    if (file.delete()) {
                        Toast.makeText(context, "Recording Deleted", Toast.LENGTH_LONG).show();
                        // The player is released and its map entry dropped in one step, so the map
                        // holds no player for a deleted path.
                        players.remove(path).release();
                        // Removing by index shifts the later paths down by one, and
                        // notifyDataSetChanged then redraws them at their new positions.
                        filelist.remove(pos);
                        notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, "Error while deleting Recording", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "Sorry,Recording not Exist", Toast.LENGTH_LONG).show();
                }
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // Sizes are given for a 1080x1920 reference screen and scaled to the device.
    public static void SetUILinear(Context activity, View view, int width, int height) {
        // Same scaling as the activity helpers, with truncating integer division.
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                activity.getResources().getDisplayMetrics().widthPixels * width / 1080,
                activity.getResources().getDisplayMetrics().heightPixels * height / 1920);
        view.setLayoutParams(parms);
    }

}
