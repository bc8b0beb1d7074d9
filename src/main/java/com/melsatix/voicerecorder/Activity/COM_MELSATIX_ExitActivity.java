/*
 * Shows a full-screen exit confirmation with two image buttons sized to the screen. The yes button
 * closes the app's task through finishAffinity. The no button goes back, which ends only this
 * screen and returns to the one that opened it.
 */
package com.melsatix.voicerecorder.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.melsatix.voicerecorder.R;

public class COM_MELSATIX_ExitActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_melsatix_activity_exit);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout exit = findViewById(R.id.layout_exit);

        ImageView yes = findViewById(R.id.img_yes);
        ImageView no = findViewById(R.id.img_no);

        // The sizes are scaled from the 1080x1920 reference with truncating division: on a
        // 720x1280 screen each button is 720*246/1080 = 164 by 1280*170/1920 = 113 pixels.
        SetUILinear(COM_MELSATIX_ExitActivity.this, yes, 246, 170);
        SetUILinear(COM_MELSATIX_ExitActivity.this, no, 246, 170);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this activity and the activities below it in the task that share its
                // affinity, so the app closes instead of returning to the home screen.
                finishAffinity();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    // Sizes are given for a 1080x1920 reference screen and scaled to the device.
    public static void SetUILinear(Context activity, View view, int width, int height) {
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                activity.getResources().getDisplayMetrics().widthPixels * width / 1080,
                activity.getResources().getDisplayMetrics().heightPixels * height / 1920);
        view.setLayoutParams(parms);
    }
}
