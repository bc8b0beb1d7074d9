/*
 * Checks the recordings list opened from the main screen's creation button: each file in the
 * SoundRecoding folder becomes a row whose play, share and delete buttons act on that file.
 * ShadowMediaPlayer is told every file lasts one second, and a create listener collects each
 * MediaPlayer the rows make, so the tests can read playback state per row. openList lays the list
 * out with populateItems so getChildAt returns real row views. delete taps the first row's delete,
 * answers the confirmation, then idles the main looper so posted work runs before the assertions.
 */
package com.melsatix.voicerecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melsatix.voicerecorder.Activity.COM_MELSATIX_MyRecordingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {

    @Before
    public void everyFilePlaysForOneSecond() {
        // MediaInfo(1000, 0) means one second long with no preparation delay, so playback
        // completes once the looper clock passes one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static File saved(String name) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "SoundRecoding");
        // mkdirs tolerates an existing folder, so a test can save several files in turn.
        folder.mkdirs();
        File file = new File(folder, name);
        // The test fails here if the name is already taken, so each test must use distinct names.
        assertTrue(file.createNewFile());
        return file;
    }

    COM_MELSATIX_MyRecordingActivity screen;

    /** Opens the list from the main screen's creation button, laid out so that its rows exist. */
    ListView openList() throws Exception {
        Intent intent = MainScreenTest.tap(MainScreenTest.launch(), R.id.creation);
        screen = Robolectric.buildActivity(COM_MELSATIX_MyRecordingActivity.class, intent).setup().visible().get();
        ListView list = screen.findViewById(R.id.list);
        // Without populateItems the list has no child views, and getChildAt would return null.
        shadowOf(list).populateItems();
        return list;
    }

    static String name(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void listsEachSavedRecordingByName() throws Exception {
        // With no folder, or an empty one, the list has no rows.
        assertEquals(0, openList().getCount());
        saved("first.wav");
        saved("second.wav");
        ListView list = openList();
        assertEquals(2, list.getCount());
        Set<String> names = new HashSet<>();
        names.add(name(list, 0));
        names.add(name(list, 1));
        // The names are compared as a set because listFiles promises no order.
        assertEquals(Set.of("first.wav", "second.wav"), names);
    }

    @Test
    public void playTogglesPlayerAndIcon() throws Exception {
        saved("take.wav");
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ImageView play = openList().getChildAt(0).findViewById(R.id.play);
        // The most recently created player is taken as the one belonging to the shown row.
        ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));

        play.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // The icon must follow the player: pause while playing, play while paused.
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());

        play.performClick();
        // Two seconds on the looper clock pass the one-second length, so playback completes and
        // the icon must go back to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, player.getState());
        assertEquals(R.drawable.play, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachRowPlaysOnItsOwnAndRebuiltRowsReleaseTheirPlayers() throws Exception {
        saved("first.wav");
        saved("second.wav");
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ListView list = openList();
        list.getChildAt(0).findViewById(R.id.play).performClick();
        ImageView second = list.getChildAt(1).findViewById(R.id.play);
        second.performClick();
        assertEquals(R.drawable.pause, shadowOf(second.getDrawable()).getCreatedFromResId());
        // Starting the second row must not stop the first, so both count as playing.
        assertEquals(2, players.stream().filter(MediaPlayer::isPlaying).count());

        // Deleting a row and rebuilding the list must release every player created before, leaving
        // each one in END.
        List<MediaPlayer> before = new ArrayList<>(players);
        delete(list, DialogInterface.BUTTON_POSITIVE);
        shadowOf(list).populateItems();
        for (MediaPlayer player : before) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        File file = saved("take.wav");
        // Known content lets the test read the shared URI back and compare the bytes.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        ListView list = openList();
        list.getChildAt(0).findViewById(R.id.share).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/*", send.getType());
        // The read flag lets the receiving app open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Opening the URI through the content resolver proves it really resolves to the file's
        // bytes.
        try (InputStream sent = screen.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[] {1, 2, 3}, sent.readAllBytes());
        }
    }

    /** Taps the first row's delete and answers the question with the button given. */
    static void delete(ListView list, int button) {
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Idling runs whatever the dialog button posted before the test looks at the file and the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAsksThenRemovesFileAndRow() throws Exception {
        File file = saved("take.wav");
        ListView list = openList();

        // A negative answer must leave both the file and the row.
        delete(list, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(file.exists());
        assertEquals(1, list.getCount());

        delete(list, DialogInterface.BUTTON_POSITIVE);
        assertFalse(file.exists());
        assertEquals(0, list.getCount());
        assertEquals("Recording Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAFileAlreadyGoneSaysSo() throws Exception {
        File file = saved("take.wav");
        ListView list = openList();
        // The file is removed behind the list's back, so the row stays; deleting it reports that
        // the recording does not exist, and the count remains one.
        assertTrue(file.delete());
        delete(list, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sorry,Recording not Exist", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());
    }
}
