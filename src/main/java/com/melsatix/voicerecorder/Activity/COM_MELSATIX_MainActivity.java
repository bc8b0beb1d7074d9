/*
 * Home screen of the recorder: on creation it asks for storage and microphone permissions and
 * sizes its images against a 1080x1920 reference. It then wires buttons that open the recorder,
 * the recordings list, the policy screen, the store page or a share sheet. The permission request
 * and its result are tied together by request code 101, and the activity closes itself if any
 * permission is refused. Back does not close this screen but opens the exit confirmation, which
 * decides whether the app ends.
 */
package com.melsatix.voicerecorder.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.melsatix.voicerecorder.R;

public class COM_MELSATIX_MainActivity extends AppCompatActivity {
    ImageView start, creation, logo, text, rateapp, policyapp, shareapp;

    /**
     * All three are requested together in one dialog, and the result handler finishes the activity
     * unless each of them is granted.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.com_melsatix_activity_main);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Asked before the views are set up; the answer arrives later in
        // onRequestPermissionsResult, so the buttons are wired while the dialog is still open.
        checkPermissions();

        start = findViewById(R.id.start);
        creation = findViewById(R.id.creation);
        logo = findViewById(R.id.logo);
        text = findViewById(R.id.title);

        rateapp = findViewById(R.id.rateapp);
        policyapp = findViewById(R.id.policyapp);
        shareapp = findViewById(R.id.shareapp);

        // The last argument is a top margin: on a 1920-high screen the logo sits 210 pixels down,
        // and on a 1280-high one it sits 1280*210/1920 = 140 pixels down.
        SetUILinear(COM_MELSATIX_MainActivity.this, logo, 490, 535, 210);
        SetUILinear(COM_MELSATIX_MainActivity.this, text, 994, 204, 80);

        SetUILinear(COM_MELSATIX_MainActivity.this, start, 502, 192, 85);
        SetUILinear(COM_MELSATIX_MainActivity.this, creation, 502, 192, 45);

        SetUILinear(COM_MELSATIX_MainActivity.this, shareapp, 132, 132, 0);
        SetUILinear(COM_MELSATIX_MainActivity.this, rateapp, 132, 132, 0);
        SetUILinear(COM_MELSATIX_MainActivity.this, policyapp, 132, 132, 0);

        rateapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store listing for this app's own package id, whatever package it is
                // built under.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        policyapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent gdp = new Intent(COM_MELSATIX_MainActivity.this, COM_MELSATIX_PolicyActivity.class);
                startActivity(gdp);
            }
        });

        shareapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shareBody = "Hey Check Out this Wonderful App Voice Recorder-HD Quality Sound Recording\nnAvailble On Google Play Store You can Donwload Using Below Link\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });

        // Looked up again by id; this is the same view held in start, so either reference reaches
        // the same listener.
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(COM_MELSATIX_MainActivity.this, COM_MELSATIX_RecoderActivity.class));
            }
        });

        findViewById(R.id.creation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(COM_MELSATIX_MainActivity.this, COM_MELSATIX_MyRecordingActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit screen instead of closing this one; that screen's no button returns
        // here.
        Intent exit = new Intent(COM_MELSATIX_MainActivity.this, COM_MELSATIX_ExitActivity.class);
        startActivity(exit);
    }

    // Sizes and top margin are given for a 1080x1920 reference screen and scaled to the device.
    public static void SetUILinear(Context activity, View view, int width,
                                   int height, int top) {
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                activity.getResources().getDisplayMetrics().widthPixels * width / 1080,
                activity.getResources().getDisplayMetrics().heightPixels * height / 1920);
        parms.setMargins(0,
                activity.getResources().getDisplayMetrics().heightPixels * top
                        / 1920, 0, 0);
        view.setLayoutParams(parms);
    }

    private void checkPermissions() {
        // Runtime permission requests exist from API 23 on; older versions grant the manifest
        // permissions at install, so nothing is asked there.
        if (Build.VERSION.SDK_INT > 22) {
            requestPermissions(permissions, 101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 101: {
                // An empty result means the request was cancelled before the user answered, and it
                // is treated as a refusal.
                if (grantResults.length > 0) {

                    for (int i = 0; i < grantResults.length; i++) {
                        // One refused permission is enough to close the screen; later entries are
                        // not checked.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            finish();
                            return;
                        }
                    }
                } else {
                    finish();
                }
            }
        }
    }
}
