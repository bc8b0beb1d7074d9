/*
 * Drives the app's main screen under Robolectric the way a user would. launch() starts whichever
 * activity the manifest marks as launcher, and tap() clicks a view and returns the intent that
 * click started; the tests then check that intent's component, action or data. RecorderTest and
 * RecordingsTest reuse both helpers to reach their own screens through the main screen. The tests
 * cover layout sizes scaled from a 1080 by 1920 design, the permission request and its result,
 * each button's target, and the exit confirmation on back, where the nested Exit subclass records
 * whether finishAffinity ran.
 */
package com.melsatix.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsatix.voicerecorder.Activity.COM_MELSATIX_ExitActivity;
import com.melsatix.voicerecorder.Activity.COM_MELSATIX_MyRecordingActivity;
import com.melsatix.voicerecorder.Activity.COM_MELSATIX_PolicyActivity;
import com.melsatix.voicerecorder.Activity.COM_MELSATIX_RecoderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Starts the app as the launcher does: the manifest's launcher entry, created and shown. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launch intent rather than being named, so the test follows
        // whatever launcher entry the manifest declares. setup runs create, start and resume, and
        // visible attaches the window so that isShown and laid-out widths mean something.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Taps the view and gives the intent that the tap started. */
    static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // getNextStartedActivity takes the oldest started intent not yet read, so it gives null if
        // the click started nothing, and each call uses up one intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensMainScreen() throws Exception {
        Activity main = launch();
        DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        // isShown needs the view and every ancestor to be visible and attached, so this checks
        // that the whole screen is really on display.
        for (int id : new int[]{R.id.logo, R.id.title, R.id.start, R.id.creation, R.id.rateapp, R.id.policyapp, R.id.shareapp}) {
            assertTrue(main.findViewById(id).isShown());
        }
        LinearLayout.LayoutParams logo = (LinearLayout.LayoutParams) main.findViewById(R.id.logo).getLayoutParams();
        // Sizes are design pixels scaled to the screen with integer division. On a 1080 by 1920
        // screen the logo is 490 by 535 with a 210 top margin. On 720 by 1280 the width would be
        // 720*490/1080 = 326 (truncated from 326.67) and the height 1280*535/1920 = 356.
        assertEquals(metrics.widthPixels * 490 / 1080, logo.width);
        assertEquals(metrics.heightPixels * 535 / 1920, logo.height);
        assertEquals(metrics.heightPixels * 210 / 1920, logo.topMargin);
        // getWidth reads the laid-out width, which only has a value once layout has run; launch's
        // visible step is what gets it there.
        assertEquals(metrics.widthPixels * 502 / 1080, main.findViewById(R.id.start).getWidth());
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void permissionResultClosesScreenUnlessAllGranted() throws Exception {
        Activity main = launch();
        // At launch the main screen is expected to ask for three permissions under request code
        // 101, with audio recording as the third.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(3, request.requestedPermissions.length);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[2]);

        int granted = PackageManager.PERMISSION_GRANTED;
        // With all three granted the screen stays open; a single denial in any position must close
        // it.
        main.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{granted, granted, granted});
        assertFalse(main.isFinishing());

        main.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{granted, PackageManager.PERMISSION_DENIED, granted});
        assertTrue(main.isFinishing());

        // The system gives empty arrays when the permission prompt is interrupted, and that must
        // close the screen too. A fresh activity is used because main is already finishing.
        Activity interrupted = launch();
        interrupted.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertTrue(interrupted.isFinishing());
    }

    @Test
    public void startOpensRecorder() throws Exception {
        assertEquals(COM_MELSATIX_RecoderActivity.class.getName(), tap(launch(), R.id.start).getComponent().getClassName());
    }

    @Test
    public void creationOpensRecordings() throws Exception {
        assertEquals(COM_MELSATIX_MyRecordingActivity.class.getName(), tap(launch(), R.id.creation).getComponent().getClassName());
    }

    @Test
    public void rateOpensStorePage() throws Exception {
        Intent rate = tap(launch(), R.id.rateapp);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Only the path suffix with the package id is checked, so the scheme and host are left
        // free.
        assertTrue(rate.getDataString().endsWith("/details?id=com.melsatix.voicerecorder"));
    }

    @Test
    public void policyOpensPolicyText() throws Exception {
        Intent policy = tap(launch(), R.id.policyapp);
        assertEquals(COM_MELSATIX_PolicyActivity.class.getName(), policy.getComponent().getClassName());
        // The intent from the tap is fed into a new activity, so the text is checked on the very
        // screen the button opens.
        Activity screen = Robolectric.buildActivity(COM_MELSATIX_PolicyActivity.class, policy).setup().visible().get();
        TextView text = screen.findViewById(R.id.policy);
        assertTrue(text.isShown());
        assertTrue(text.getText().toString().contains("SoundRecoding"));
    }

    @Test
    public void shareOffersStoreLink() throws Exception {
        Intent chooser = tap(launch(), R.id.shareapp);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, and its text must end with the
        // app's store details path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/details?id=com.melsatix.voicerecorder"));
    }

    /** Tells finishAffinity, which closes the whole app, from a plain finish. */
    public static class Exit extends COM_MELSATIX_ExitActivity {
        /**
         * Set only when finishAffinity runs, so a plain finish from the no button leaves it false.
         */
        boolean closedApp;

        @Override
        public void finishAffinity() {
            closedApp = true;
            // super still runs, so the activity really finishes as it would in the app.
            super.finishAffinity();
        }
    }

    @Test
    public void backAsksBeforeClosingApp() throws Exception {
        Activity main = launch();
        // Back must not close the main screen itself; it is expected to start the exit screen
        // instead.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(COM_MELSATIX_ExitActivity.class.getName(), exit.getComponent().getClassName());

        // Built from the same intent that back started, so the subclass runs the exit screen's own
        // layout and click handling.
        Exit no = Robolectric.buildActivity(Exit.class, exit).setup().get();
        no.findViewById(R.id.img_no).performClick();
        assertTrue(no.isFinishing());
        assertFalse(no.closedApp);

        // A second instance is needed because the first is already finishing after no.
        Exit yes = Robolectric.buildActivity(Exit.class, exit).setup().get();
        yes.findViewById(R.id.img_yes).performClick();
        assertTrue(yes.closedApp);
    }
}
