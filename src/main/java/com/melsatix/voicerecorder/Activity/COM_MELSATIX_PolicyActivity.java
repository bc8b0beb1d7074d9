/*
 * Shows the policy layout in full screen. It keeps no state and reads nothing from the intent, so
 * it looks the same however it is opened; MainScreenTest expects its text to mention
 * SoundRecoding.
 */
package com.melsatix.voicerecorder.Activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.melsatix.voicerecorder.R;

/**
 * Shows the app's policy text, which the main screen's policy button opens.
 */
public class COM_MELSATIX_PolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_melsatix_activity_policy);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
