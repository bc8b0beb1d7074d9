/*
 * Records audio with pause and resume, keeping a chronometer in step with the recorder, then lets
 * the user name and save the take. The recorder writes to Sample1 in the storage root. Stopping
 * opens a naming dialog that copies Sample1.wav into the SoundRecoding folder under the chosen
 * name, then moves on to the recordings list. The ispause flag and timeWhenPaused are shared by
 * the start, pause and stop listeners, so the display stays correct only when taps follow the
 * order start, any pauses and resumes, then stop. Leaving the screen stops a recorder that is
 * still running or paused.
 */
package com.melsatix.voicerecorder.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.quadeno.pauseresumeaudiorecorder.PauseResumeAudioRecorder;
import com.melsatix.voicerecorder.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class COM_MELSATIX_RecoderActivity extends AppCompatActivity {
    Chronometer mChronometer = null;
    /**
     * 1 means the take is running and the next pause tap pauses it; 0 means it is paused and the
     * next tap resumes it.
     */
    int ispause = 1;
    LinearLayout layout_pause, layout_start;
    ImageView record, layout_stop, bg2;
    /**
     * Chronometer base minus the time of the pause, so it holds the elapsed time as a negative
     * number of milliseconds.
     */
    long timeWhenPaused = 0;
    private PauseResumeAudioRecorder mediaRecorder;
    TextView tvpause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_melsatix_activity_recoder);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setView();
        setclick();
    }

    public void setView() {
        // Created up front so the save dialog can write into it; mkdir creates only this last
        // folder, which sits directly under the storage root.
        File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SoundRecoding");
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        mediaRecorder = new PauseResumeAudioRecorder();
        // The temporary take lives in the storage root, not in SoundRecoding; saving later reads
        // Sample1.wav from the same place.
        mediaRecorder.setAudioFile(Environment.getExternalStorageDirectory() + "/Sample1");

        layout_pause = findViewById(R.id.layout_pause);
        layout_start = findViewById(R.id.layout_start);

        layout_stop = findViewById(R.id.layout_stop);
        mChronometer = findViewById(R.id.chronometer);
        tvpause = findViewById(R.id.pause);
        bg2 = findViewById(R.id.bg2);
        record = findViewById(R.id.record);

        // bg2 spans the full reference width, and record and the pause layout are 836 by 836 in
        // reference units, so they stretch with the screen's proportions.
        COM_MELSATIX_MainActivity.SetUILinear(COM_MELSATIX_RecoderActivity.this, bg2, 1080, 836, 0);
        COM_MELSATIX_MainActivity.SetUILinear(COM_MELSATIX_RecoderActivity.this, record, 836, 836, 0);

        // Pushed 380 reference pixels down from the top of its parent.
        COM_MELSATIX_MainActivity.SetUILinear(COM_MELSATIX_RecoderActivity.this, layout_stop, 228, 228, 380);

        // The pause layout sits in a RelativeLayout, so it needs RelativeLayout parameters rather
        // than the shared LinearLayout helper, and it is centred in its parent.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 836 / 1080,
                getResources().getDisplayMetrics().heightPixels * 836 / 1920);
        parms.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout_pause.setLayoutParams(parms);
    }

    public void setclick() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        layout_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swapping the layouts shows the pause control in place of the start one, so start
                // cannot be tapped twice during a take.
                layout_pause.setVisibility(View.VISIBLE);
                layout_start.setVisibility(View.GONE);
                // Resetting the base to now makes the display start from 00:00.
                mChronometer.setBase(SystemClock.elapsedRealtime());
                mChronometer.start();
                mediaRecorder.startRecording();
                Toast.makeText(getApplicationContext(), "Recording Start..", Toast.LENGTH_SHORT).show();
            }
        });
        layout_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ispause == 1) {
                    ispause = 0;
                    // Example: with the base at 10000 and the pause at 15000, this gives -5000,
                    // which is five seconds recorded.
                    timeWhenPaused = mChronometer.getBase() - SystemClock.elapsedRealtime();
                    mChronometer.stop();
                    mediaRecorder.pauseRecording();
                    tvpause.setText("Resume");
                } else {
                    ispause = 1;
                    // Continuing the example, resuming at 20000 sets the base to 15000, so the
                    // display carries on from five seconds and the paused time is not counted.
                    mChronometer.setBase(SystemClock.elapsedRealtime() + timeWhenPaused);
                    mChronometer.start();
                    mediaRecorder.resumeRecording();
                    tvpause.setText("Pause");
                }
            }
        });
        layout_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_pause.setVisibility(View.GONE);
                layout_start.setVisibility(View.VISIBLE);
                mChronometer.stop();
                // Clearing the offset, the base and the pause flag makes the next take start at zero
                // and pause on the first tap, even if the previous one was stopped while paused.
                timeWhenPaused = 0;
                ispause = 1;
                tvpause.setText("Pause");
                mChronometer.setBase(SystemClock.elapsedRealtime());
                // The recorder is stopped here, before saveAudio opens the dialog that copies its
                // file.
                mediaRecorder.stopRecording();
                Toast.makeText(getApplicationContext(), "Recording Stop..", Toast.LENGTH_SHORT).show();
                saveAudio();
            }
        });
    }

    /**
     * Builds a dialog with no title and a transparent window, so only the custom layout shows;
     * cancelling or dismissing it leaves the temporary recording in place and the user on this
     * screen.
     */
    public void saveAudio() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.com_melsatix_layout_filename);
        dialog.setCancelable(true);
        final EditText ed_name = dialog.findViewById(R.id.ed_name);
        ImageView cancle = dialog.findViewById(R.id.cancle);
        ImageView create = dialog.findViewById(R.id.create);

        COM_MELSATIX_MainActivity.SetUILinear(COM_MELSATIX_RecoderActivity.this, cancle, 260, 140, 0);
        COM_MELSATIX_MainActivity.SetUILinear(COM_MELSATIX_RecoderActivity.this, create, 260, 140, 0);
        // The popup's root is found by id inside the dialog, which works only after setContentView
        // above.
        COM_MELSATIX_MainActivity.SetUILinear(COM_MELSATIX_RecoderActivity.this, dialog.findViewById(R.id.layout_popup), 952, 705, 0);

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = ed_name.getText().toString();
                // Only a completely empty name is refused; otherwise the text is used as typed for
                // the file name, with .wav added.
                if (name.equals("")) {
                    Toast.makeText(getApplicationContext(), "Please Enter Name for File", Toast.LENGTH_SHORT).show();
                } else {
                    String FinalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SoundRecoding/";
                    FinalPath = FinalPath + name + ".wav";
                    File verifrecord = new File(FinalPath);
                    // An existing file of the same name is never overwritten; the dialog stays
                    // open so the user can enter another name.
                    if (verifrecord.exists()) {
                        Toast.makeText(getApplicationContext(), "File is already exist.. enter anoter FileName", Toast.LENGTH_SHORT).show();
                    } else {
                        String InputPath = Environment.getExternalStorageDirectory() + "/" + "Sample1.wav";
                        // The temporary recording is copied, not moved, so Sample1.wav stays in
                        // the storage root.
                        // A failed copy keeps the dialog open, so the user can try again.
                        if (moveAudio(InputPath, FinalPath)) {
                            dialog.dismiss();
                            // The list screen is opened and this one is finished, so back from the
                            // list does not return to the recorder.
                            startActivity(new Intent(COM_MELSATIX_RecoderActivity.this, COM_MELSATIX_MyRecordingActivity.class));
                            finish();
                        }
                    }
                }

            }
        });
        dialog.show();
    }

    /**
     * Copies the file byte for byte in 1024-byte chunks and tells whether the copy completed. The
     * "Recording Save.." toast appears only after a complete copy; any exception, including a
     * missing source, is printed and shown as an error toast.
     */
    public boolean moveAudio(String vPathFrm, String vPathTo) {
        try {
            File in = new File(vPathFrm);
            File out = new File(vPathTo);
            Log.e("ttt", "grt Dir Filr :" + out.getAbsolutePath());
            // Try-with-resources closes both streams before the success toast, and also when the
            // copy throws.
            try (InputStream inStream = new FileInputStream(in);
                 OutputStream outStream = new FileOutputStream(out)) {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the file, which ends the loop; each pass writes
                // only the bytes actually read.
                while ((length = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, length);
                }
            }

            Toast.makeText(getApplicationContext(), "Recording Save..", Toast.LENGTH_SHORT).show();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Error while saving Recording", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the recorder if it is still recording (2) or paused (3).
        if (this.mediaRecorder.getCurrentState() == 2 || this.mediaRecorder.getCurrentState() == 3) {
            this.mediaRecorder.stopRecording();
        }
    }

}
