/*
 * Runs MainActivity, PlayerActivity and MediaPlayerService together under Robolectric, with the
 * main looper driven by hand. resetService clears statics that outlive a test and makes
 * ShadowMediaPlayer prepare any URL with a fixed duration and delay; runService hands queued
 * service starts to one service instance; openRow and tapRow reproduce a tap on a list row. Each
 * test then clicks the player's controls and checks the MediaPlayer, the screen and the service's
 * static fields.
 */
package Welrabex.Miles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Welrabex.Miles.Activities.MainActivity;
import Welrabex.Miles.Activities.PlayerActivity;
import Welrabex.Miles.Services.MediaPlayerService;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

/** The player screen and MediaPlayerService joined as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The stream of list row 0; TrackListTest and DownloadDialogTest reuse it.
     */
    static final String PAY = "https://www.freeziki.com//uploads/audio/visitors/pay-welrabex-miles-howwe-1665259070.mp3";
    private static final String AFTER_PARTY = "https://www.freeziki.com//uploads/audio/visitors/after-party-welrabex-miles-howwe-1662276584.mp3";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MediaPlayerService> service;
    /**
     * Set by the create listener to the newest player, since the service makes a fresh MediaPlayer
     * for each track.
     */
    private MediaPlayer mediaPlayer;

    /** Drops the app's statics that outlive a test: the service state and the broadcast registry. */
    @Before
    public void resetService() throws Exception {
        // LocalBroadcastManager keeps its singleton in a private static field; clearing it by
        // reflection drops receivers registered by earlier tests, and getInstance then builds a
        // new one. This depends on that field's name.
        Field broadcastManager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcastManager.setAccessible(true);
        broadcastManager.set(null, null);
        // Cleared so each test starts with no current track and neither flag set.
        MediaPlayerService.streamName = null;
        MediaPlayerService.streamURL = null;
        MediaPlayerService.isPlaying = false;
        MediaPlayerService.isPaused = false;
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = player);
        // MediaInfo(3725000, 300): every stream lasts 3725000 ms, i.e. 3725 s or 01:02:05, and
        // finishes preparing 300 ms of looper time after prepareAsync.
        ShadowMediaPlayer.setMediaInfoProvider(track -> new ShadowMediaPlayer.MediaInfo(3725000, 300));
    }

    /** Hands every startAction to the one service instance, as Android does, and idles. */
    private void runService() {
        Intent intent;
        // getNextStartedService pops the queued startService intents one by one; the service is
        // created on the first, as Android creates it once.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(MediaPlayerService.class).create();
            }
            service.withIntent(intent).startCommand(0, 1);
            // Idling delivers the local broadcasts the command sent, so the screens react before
            // the next intent is handled.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Taps the row and opens the player on it, which stops the old track and, 500 ms later, asks
     *  for this one; it is then buffering. */
    private PlayerActivity openRow(MainActivity main, int row) {
        PlayerActivity player = tapRow(main, row);
        runService();
        // The 500 ms wait releases the screen's delayed play request, which the second runService
        // delivers.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        runService();
        return player;
    }

    /** Taps the list's row and opens the player on the intent that the tap starts. */
    static PlayerActivity tapRow(MainActivity main, int row) {
        ((ListView) main.findViewById(R.id.surahs_list)).performItemClick(null, row, row);
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static int icon(PlayerActivity player) {
        ImageButton play = player.findViewById(R.id.playe_btn);
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playPauseAndResume() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlayerActivity player = openRow(main, 0);
        assertEquals(DataSource.toDataSource(PAY), shadowOf(mediaPlayer).getDataSource());
        assertEquals(View.VISIBLE, player.findViewById(R.id.progressbar).getVisibility());

        // After the 300 ms preparation delay, onPrepared starts playback, and action_loaded hides
        // the progress bar and shows the pause icon.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.progressbar).getVisibility());
        assertEquals(R.drawable.pause, icon(player));

        player.findViewById(R.id.playe_btn).performClick();
        runService();
        assertFalse(mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, icon(player));

        // The second click resumes: the stream is paused, prepared and unchanged, so the same
        // MediaPlayer starts again and no new one is created.
        player.findViewById(R.id.playe_btn).performClick();
        runService();
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, icon(player));

        // A screen destroyed without back, as on rotation, no longer hears the service.
        PlayerActivity destroyed = Robolectric.buildActivity(PlayerActivity.class, player.getIntent()).setup().destroy().get();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action_buffering"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, player.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.GONE, destroyed.findViewById(R.id.progressbar).getVisibility());

        MediaPlayer first = mediaPlayer;
        openRow(main, 1);
        // Opening another row released the first player, which release leaves in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(DataSource.toDataSource(AFTER_PARTY), shadowOf(mediaPlayer).getDataSource());
    }

    @Test
    public void nextAndPreviousStepThroughTheListAndStopAtItsEnds() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlayerActivity player = openRow(main, 0);

        player.findViewById(R.id.next_btn).performClick();
        runService();
        // Next goes out as action_next, MainActivity's receiver picks row 1, and after the 500 ms
        // wait the new stream loads with its name and verses.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(DataSource.toDataSource(AFTER_PARTY), shadowOf(mediaPlayer).getDataSource());
        assertEquals("After Party()", text(player, R.id.surah_name));
        assertEquals("Versus: 300", text(player, R.id.surah_versus));

        player.findViewById(R.id.previous_btn).performClick();
        runService();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(DataSource.toDataSource(PAY), shadowOf(mediaPlayer).getDataSource());
        assertEquals("Pay()", text(player, R.id.surah_name));

        // At row 0, previous only toasts: no service start is queued and streamURL stays on the
        // first track.
        player.findViewById(R.id.previous_btn).performClick();
        runService();
        assertEquals("This is the first Surah", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(PAY, MediaPlayerService.streamURL);

        // Row 51 is the last of the 52 rows, so next stops there too.
        player = openRow(main, 51);
        player.findViewById(R.id.next_btn).performClick();
        runService();
        assertEquals("This is the last Music", ShadowToast.getTextOfLatestToast());
        assertEquals("Alleluya()", MediaPlayerService.streamName);
    }

    @Test
    public void seekBarSeeksAndTheTimeShows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlayerActivity player = openRow(main, 0);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        SeekBar seekBar = player.findViewById(R.id.player_seekbar);

        // With fromUser true, the screen sends its progress, 125 s, as a seek, and the service
        // seeks to 125000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 125, true);
        ShadowLooper.idleMainLooper();
        assertEquals(125000, mediaPlayer.getCurrentPosition());
        // One second on, positionUpdater reports 125 of 3725 s; the screen shows 125 s as 02:05
        // and 3725 s as 01:02:05.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(125, seekBar.getProgress());
        assertEquals(3725, seekBar.getMax());
        assertEquals("02:05", text(player, R.id.player_time));
        assertEquals("01:02:05", text(player, R.id.surah_duration));

        // A negative total resets the seek bar and both times to zero, even though the position is
        // 10.
        LocalBroadcastManager.getInstance(player).sendBroadcast(new Intent("action_current_pos")
                .putExtra("action_payload", "10").putExtra("total", "-100"));
        ShadowLooper.idleMainLooper();
        assertEquals(0, seekBar.getProgress());
        assertEquals("00:00", text(player, R.id.player_time));
        assertEquals("00:00", text(player, R.id.surah_duration));
    }

    @Test
    public void theNotificationReopensThePlayerWithoutRestartingTheTrack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openRow(main, 1);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        MediaPlayer playing = mediaPlayer;

        // The intent saved in the foreground notification's PendingIntent is what a tap would
        // send.
        Intent tap = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent playerIntent = shadowOf(reopened).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), playerIntent.getComponent().getClassName());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, playerIntent).setup().get();
        // Waiting past 500 ms shows that no delayed play request follows: the screen sees the
        // track already playing and does not restart it.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);

        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("After Party()", text(player, R.id.surah_name));
        assertEquals("Versus: 300", text(player, R.id.surah_versus));
        assertEquals(AFTER_PARTY, playerIntent.getStringExtra(PlayerActivity.SURAH_URL));
        assertTrue(playing.isPlaying());
        assertEquals(R.drawable.pause, icon(player));
    }
}
