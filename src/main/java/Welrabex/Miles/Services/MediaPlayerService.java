/*
 * Runs one streaming MediaPlayer in a started service. onStartCommand routes each action: play
 * either resumes the paused track or builds a new player through play, which prepares
 * asynchronously until onPrepared starts it. While a track plays, positionUpdater reports progress
 * every second and seekReceiver applies seeks. New tracks, stop and errors all pass through
 * release, so at most one player exists.
 */
package Welrabex.Miles.Services;

import Welrabex.Miles.Activities.MainActivity;
import Welrabex.Miles.R;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Plays one stream at a time. Commands arrive through startAction; the state goes out as local
 * broadcasts on the same action names and in the static fields, which the activities read.
 */
public class MediaPlayerService extends Service
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    public static int currentSurahIndex;
    /**
     * play sets streamName and streamURL before preparing, and release keeps them, so they name
     * the last requested track even after stop or error; totalVersus is only read here, into the
     * notification's intent.
     */
    public static String totalVersus, streamName, streamURL;
    public static boolean isPlaying, isPaused;

    private static final String CHANNEL_ID = "playback";
    private MediaPlayer mediaPlayer;
    /**
     * True only from onPrepared until the next release; resume, pause and seek check it so they
     * never touch a player that is still preparing or has been dropped.
     */
    private boolean prepared;
    private LocalBroadcastManager broadcastManager;
    /**
     * Bound to the main looper so positionUpdater runs on the same thread as the player callbacks
     * and the receivers.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void startAction(Context context, String action, String name, String url) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction(action);
        intent.putExtra("surah_name", name);
        intent.putExtra("surah_url", url);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(seekReceiver, new IntentFilter("action_seek_to"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        String url = intent.getStringExtra("surah_url");
        if (action.equals("action_play")) {
            // Resume only the same paused, prepared track; any other play request, such as a new
            // URL or a play after stop, starts the stream from the beginning.
            if (isPaused && prepared && url.equals(streamURL)) {
                mediaPlayer.start();
                started("action_play");
            } else {
                play(intent.getStringExtra("surah_name"), url);
            }
        } else if (action.equals("action_pause")) {
            if (prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            handler.removeCallbacks(positionUpdater);
            isPaused = true;
            isPlaying = false;
            broadcast("action_pause");
        } else if (action.equals("action_stop")) {
            release();
            broadcast("action_stop");
        } else {
            // action_next and action_previous: MainActivity's receiver picks the track.
            broadcast(action);
        }
        // If the process dies, the service is not recreated, so it is not restarted with a null
        // intent.
        return START_NOT_STICKY;
    }

    private void play(String name, String url) {
        // Ending the old player first keeps one stream at a time; the old MediaPlayer reaches its
        // end state.
        release();
        streamName = name;
        streamURL = url;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(url);
            // Returns at once; onPrepared or onError arrives later on the main thread, while a bad
            // URL throws from setDataSource and lands in the catch.
            mediaPlayer.prepareAsync();
            broadcast("action_buffering");
            startForeground(1, buildNotification());
        } catch (Exception e) {
            e.printStackTrace();
            release();
            broadcast("action_error");
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        started("action_loaded");
    }

    /** The player has just started: the state, the broadcast, and the position updates. */
    private void started(String action) {
        isPlaying = true;
        isPaused = false;
        broadcast(action);
        // The first position update runs on the next main-loop turn, then positionUpdater reposts
        // itself every 1000 ms.
        handler.post(positionUpdater);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        release();
        broadcast("action_error");
        // True marks the error handled, so MediaPlayer does not go on to call an
        // OnCompletionListener.
        return true;
    }

    /** Stops the stream and drops the player; the track fields stay. */
    private void release() {
        // Cancelled before the player is dropped; otherwise a pending update would call into a
        // null player.
        handler.removeCallbacks(positionUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        isPlaying = false;
        isPaused = false;
    }

    /** Tapping it opens MainActivity with the playing track, which opens the player on it. */
    private Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("surah_name", streamName);
        intent.putExtra("surah_versus", totalVersus);
        intent.putExtra("surah_url", streamURL);
        // Request code 0 is reused, so FLAG_UPDATE_CURRENT rewrites the extras of any earlier
        // PendingIntent and a tap opens the latest track; FLAG_IMMUTABLE is required from API 31.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.play)
                .setContentTitle(streamName)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    private void broadcast(String action) {
        broadcastManager.sendBroadcast(new Intent(action));
    }

    /** Position and duration in whole seconds, once a second while the track plays. */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent("action_current_pos");
            // Whole seconds as text, e.g. 125400 ms becomes "125"; seekReceiver parses the same
            // format.
            intent.putExtra("action_payload", "" + mediaPlayer.getCurrentPosition() / 1000);
            intent.putExtra("total", "" + mediaPlayer.getDuration() / 1000);
            broadcastManager.sendBroadcast(intent);
            handler.postDelayed(this, 1000);
        }
    };

    /** PlayerActivity's seek bar sends its progress in whole seconds. */
    private final BroadcastReceiver seekReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A payload of "125" seeks to 125000 ms; while buffering or after release the request
            // is dropped.
            if (prepared) {
                mediaPlayer.seekTo(Integer.parseInt(intent.getStringExtra("action_payload")) * 1000);
            }
        }
    };

    @Override
    public void onDestroy() {
        broadcastManager.unregisterReceiver(seekReceiver);
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only used through startService.
        return null;
    }
}
