/*
 * Exercises the recorder screen end to end with a fake microphone installed through
 * ShadowAudioRecord, so the bytes in the saved WAV can be compared with exactly what the
 * microphone handed out. Each test opens the recorder from the main screen's start button, then
 * taps start, pause, stop or back. Before it asserts, it waits on the Microphone's monitor for
 * real reads from the recording thread. idleFor moves only the main looper's clock, which drives
 * the chronometer, while Thread.sleep gives the background thread real time to read if pausing had
 * not held it. Takes are read back from Sample1.wav, and stop's dialog decides whether a named
 * copy lands in SoundRecoding.
 */
package com.melsatix.voicerecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import com.melsatix.voicerecorder.Activity.COM_MELSATIX_MyRecordingActivity;
import com.melsatix.voicerecorder.Activity.COM_MELSATIX_RecoderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    /** A microphone that gives a running count, a short chunk at a time, and keeps all it gave. */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Every byte handed out, in order, so a test can compare it with the data section of the
         * file.
         */
        private final ByteArrayOutputStream given = new ByteArrayOutputStream();
        /**
         * Counts up and wraps from 127 to -128, so the pattern repeats every 256 bytes but stays
         * in order.
         */
        private byte next;

        @Override
        public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // At most 64 bytes per read, so even a short take needs many reads and a pause lands
            // between them; a 1000-byte request still returns 64.
            int count = Math.min(size, 64);
            for (int i = 0; i < count; i++) {
                data[offset + i] = next++;
            }
            given.write(data, offset, count);
            // Wakes any test thread blocked in awaitMoreThan.
            notifyAll();
            return count;
        }

        synchronized byte[] given() {
            return given.toByteArray();
        }

        /**
         * Waits up to five seconds, in 100 ms slices, for the total to pass the given count, and
         * fails the test if it never does. wait releases the monitor, so reads go on in the
         * meantime.
         */
        synchronized void awaitMoreThan(int bytes) throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            while (given.size() <= bytes && System.currentTimeMillis() < end) {
                wait(100);
            }
            assertTrue(given.size() > bytes);
        }
    }

    Microphone microphone = new Microphone();
    ActivityController<COM_MELSATIX_RecoderActivity> controller;
    COM_MELSATIX_RecoderActivity recorder;

    @Before
    public void openRecorderFromMainScreen() throws Exception {
        // Installed before anything records, so every AudioRecord read in these tests is served by
        // this microphone.
        ShadowAudioRecord.setSource(microphone);
        Intent intent = MainScreenTest.tap(MainScreenTest.launch(), R.id.start);
        controller = Robolectric.buildActivity(COM_MELSATIX_RecoderActivity.class, intent).setup().visible();
        recorder = controller.get();
    }

    void tap(int id) {
        recorder.findViewById(id).performClick();
    }

    static byte[] take() throws Exception {
        // Sample1.wav at the root of external storage is where the recorder is expected to write
        // each take before it gets a name.
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Sample1.wav").toPath());
    }

    @Test
    public void takeWithPauseHoldsWhatMicrophoneGaveWhileRecording() throws Exception {
        Chronometer chronometer = recorder.findViewById(R.id.chronometer);
        TextView pause = recorder.findViewById(R.id.pause);
        tap(R.id.layout_start);
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.layout_pause).getVisibility());
        assertEquals(View.GONE, recorder.findViewById(R.id.layout_start).getVisibility());
        // Starting must set the chronometer base to now, so the display begins at zero.
        assertEquals(SystemClock.elapsedRealtime(), chronometer.getBase());
        assertEquals("Recording Start..", ShadowToast.getTextOfLatestToast());
        // At least one read proves the recording thread really started before the clock is moved.
        microphone.awaitMoreThan(0);

        // Fifteen seconds pass on the looper's clock only: the chronometer advances while the
        // microphone goes on in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        tap(R.id.layout_pause);
        assertEquals("Resume", pause.getText().toString());
        // The count is taken after the pause. The real sleep gives the recording thread time to
        // read if it were still running, and the count must not change.
        int beforePause = microphone.given().length;
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(beforePause, microphone.given().length);

        long resumedAt = SystemClock.elapsedRealtime();
        tap(R.id.layout_pause);
        assertEquals("Pause", pause.getText().toString());
        // On resume the base must trail now by the 15 s recorded before the pause, so the display
        // carries on from 15 s; resuming at 40000 ms gives a base of 25000.
        assertEquals(resumedAt - 15000, chronometer.getBase());
        microphone.awaitMoreThan(beforePause);
        tap(R.id.layout_stop);

        byte[] take = take();
        // After the 44-byte WAV header the file must hold exactly the bytes the microphone gave,
        // with none lost around the pause or stop and none added.
        assertArrayEquals(microphone.given(), Arrays.copyOfRange(take, 44, take.length));
    }

    @Test
    public void stopAsksForNewNameAndSavesCopy() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "SoundRecoding");
        // A file named taken.wav already exists, so the clash path can be reached.
        assertTrue(new File(folder, "taken.wav").createNewFile());
        tap(R.id.layout_start);
        microphone.awaitMoreThan(0);
        tap(R.id.layout_stop);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel must only close the dialog; stopping again reopens it for the same take.
        dialog.findViewById(R.id.cancle).performClick();
        assertFalse(dialog.isShowing());

        tap(R.id.layout_stop);
        dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.ed_name);
        // An empty name is refused with a toast.
        dialog.findViewById(R.id.create).performClick();
        assertEquals("Please Enter Name for File", ShadowToast.getTextOfLatestToast());
        name.setText("taken");
        dialog.findViewById(R.id.create).performClick();
        // A name that already exists is refused, and the dialog stays open for another try.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("File is already exist"));
        assertTrue(dialog.isShowing());

        name.setText("voice");
        File sample = new File(Environment.getExternalStorageDirectory(), "Sample1.wav");
        File aside = new File(Environment.getExternalStorageDirectory(), "aside.wav");
        // With Sample1.wav moved aside the copy fails; that must be reported without closing the
        // dialog or the recorder.
        assertTrue(sample.renameTo(aside));
        dialog.findViewById(R.id.create).performClick();
        assertEquals("Error while saving Recording", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(recorder.isFinishing());

        assertTrue(aside.renameTo(sample));
        dialog.findViewById(R.id.create).performClick();
        assertEquals("Recording Save..", ShadowToast.getTextOfLatestToast());
        // The saved copy must match the take byte for byte. Saving then opens the recordings list
        // and finishes the recorder.
        assertArrayEquals(take(), Files.readAllBytes(new File(folder, "voice.wav").toPath()));
        assertEquals(COM_MELSATIX_MyRecordingActivity.class.getName(),
                shadowOf(recorder).getNextStartedActivity().getComponent().getClassName());
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void nextTakeAfterStoppingWhilePausedPausesAgain() throws Exception {
        tap(R.id.layout_start);
        microphone.awaitMoreThan(0);
        tap(R.id.layout_pause);
        // Stopping while paused and then cancelling should leave the recorder ready for a fresh
        // take.
        tap(R.id.layout_stop);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick();

        // The new take must record, and the next pause must stop reads again; this fails if state
        // left over from the earlier take lingers.
        tap(R.id.layout_start);
        int before = microphone.given().length;
        microphone.awaitMoreThan(before);
        tap(R.id.layout_pause);
        assertEquals("Resume", ((TextView) recorder.findViewById(R.id.pause)).getText().toString());
        int paused = microphone.given().length;
        Thread.sleep(200);
        assertEquals(paused, microphone.given().length);
    }

    @Test
    public void leavingWhilePausedFinishesTheFile() throws Exception {
        tap(R.id.layout_start);
        microphone.awaitMoreThan(0);
        tap(R.id.layout_pause);
        // Back leaves while the take is paused.
        tap(R.id.back);
        assertTrue(recorder.isFinishing());
        // pause, stop and destroy run the rest of the lifecycle, so teardown finishes the file
        // before it is read.
        controller.pause().stop().destroy();

        ByteBuffer take = ByteBuffer.wrap(take()).order(ByteOrder.LITTLE_ENDIAN);
        // The little-endian sizes in the header must match the final length. Offset 4 holds 36
        // plus the data size and offset 40 holds the data size, so 640 data bytes give 676 and
        // 640.
        int data = take.capacity() - 44;
        assertEquals(microphone.given().length, data);
        assertEquals(36 + data, take.getInt(4));
        assertEquals(data, take.getInt(40));
    }
}
