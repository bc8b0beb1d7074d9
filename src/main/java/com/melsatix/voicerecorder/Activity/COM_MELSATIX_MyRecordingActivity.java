package com.melsatix.voicerecorder.Activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.melsatix.voicerecorder.COM_MELSATIX_AudioAdapter;
import com.melsatix.voicerecorder.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the recordings saved in the SoundRecoding folder, one row per file, each with play, share
 * and delete.
 */
public class COM_MELSATIX_MyRecordingActivity extends AppCompatActivity {
    ListView listView;
    ArrayList<String> list = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_melsatix_activity_myrecording);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The folder that RecoderActivity saves named recordings into. listFiles gives null when
        // it does not exist, which leaves the list empty.
        File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/SoundRecoding").listFiles();
        if (files != null) {
            for (File file : files) {
                list.add(file.getAbsolutePath());
            }
        }

        listView = findViewById(R.id.list);
        listView.setAdapter(new COM_MELSATIX_AudioAdapter(this, R.layout.com_melsatix_list_layout, list));
    }
}
