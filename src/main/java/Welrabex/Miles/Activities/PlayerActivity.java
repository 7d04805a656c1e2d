/*
 * Shows the playback screen for one surah named by the intent extras and drives MediaPlayerService
 * through its static startAction commands. Button presses and seek-bar drags go out as service
 * actions or as a local broadcast. The service's local broadcasts come back through
 * mBroadcastReceiver, which updates the play/pause icon, spinner, seek bar and time labels, and
 * after a track change also the title and the DownloadDialog target. Static fields of
 * MediaPlayerService (isPlaying, isPaused, streamName, streamURL, totalVersus) serve as shared
 * playback state read at any time.
 */
package Welrabex.Miles.Activities;

import Welrabex.Miles.CustomDialogs.DownloadDialog;
import Welrabex.Miles.R;
import Welrabex.Miles.Services.MediaPlayerService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PlayerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Views bound in initView; the receiver and showPlayState touch them, so initView must run
     * before any broadcast can arrive.
     */
    ImageButton prevBtn, playBtn, nextBtn, downloadBtn;
    SeekBar seekBar;
    ProgressBar progressBar;
    TextView surahDuration, playerTime, surahName, surahVersus;
    private String playerTag = "fragment_player";

    /**
     * Intent extra keys the caller must fill; SURAH_NAME is compared to the service's stream name
     * in onCreate.
     */
    public static final String SURAH_NAME = "surah_name";
    public static final String SURAH_URL = "surah_url";
    public static final String SURAH_VERSUS = "surah_versus";
    /**
     * Current track; set from the intent, then replaced from the service's static fields after
     * next/previous.
     */
    String surahNameStr, surahUrlStr, surahVersusStr;
    LocalBroadcastManager broadcastManager = null;
    /**
     * Scratch fields overwritten by every getTimeFromSec call.
     */
    int seconds, minutes, hours;
    LinearLayout adBanner;
    IntentFilter filter;
    /**
     * Built at the end of onCreate; its URL and file name are reassigned when the track changes.
     */
    DownloadDialog downloadDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        // Extras are read before initView because initView writes them into the labels.
        Intent intent = getIntent();
        surahNameStr = intent.getStringExtra(SURAH_NAME);
        surahUrlStr = intent.getStringExtra(SURAH_URL);
        surahVersusStr = intent.getStringExtra(SURAH_VERSUS);
        // Must be obtained before setPlayer, which registers the receiver on it.
        broadcastManager = LocalBroadcastManager.getInstance(PlayerActivity.this);

        initView();
        setPlayer();

        // Sets the icon from the service's current state before any broadcast has arrived.
        showPlayState(MediaPlayerService.isPlaying);

        // A different track stops the current stream, then plays the requested one 500 ms later
        // and shows the spinner until a loaded, play or error broadcast hides it. The same track
        // keeps playing, and the spinner is hidden only if it is already playing.
        if (!surahNameStr.equals(MediaPlayerService.streamName)) {
            MediaPlayerService.startAction(PlayerActivity.this, "action_stop", surahNameStr, surahUrlStr);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MediaPlayerService.startAction(getApplicationContext(), "action_play", surahNameStr, surahUrlStr);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, 500);

        } else {
            if (MediaPlayerService.isPlaying) {
                progressBar.setVisibility(View.GONE);
            }
        }
        // The downloaded file is named after the surah with an .mp3 extension.
        downloadDialog = new DownloadDialog(PlayerActivity.this, surahUrlStr, surahNameStr + ".mp3");
    }


    private void initView() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        playerTime = findViewById(R.id.player_time);
        surahDuration = findViewById(R.id.surah_duration);
        surahName = findViewById(R.id.surah_name);
        surahVersus = findViewById(R.id.surah_versus);
        progressBar = findViewById(R.id.progressbar);
        seekBar = findViewById(R.id.player_seekbar);
        prevBtn = findViewById(R.id.previous_btn);
        playBtn = findViewById(R.id.playe_btn);
        nextBtn = findViewById(R.id.next_btn);
        downloadBtn = findViewById(R.id.download_btn);

        surahName.setText(surahNameStr);
        surahVersus.setText("Versus: " + surahVersusStr);

        playBtn.setOnClickListener(this);
        prevBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        downloadBtn.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // setProgress calls from the receiver also fire this callback with fromUser false,
                // so without the check every position update would be echoed back as a seek.
                if (fromUser) {
                    // Progress is in the same unit as the service's position and total values and
                    // is sent as a string payload.
                    broadcastAction("action_seek_to", ""+progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.download_btn:
                downloadDialog.show();
                break;
            case R.id.next_btn:
                MediaPlayerService.startAction(PlayerActivity.this, "action_next", surahNameStr, surahUrlStr);
                break;
            case R.id.playe_btn:
                // Decides by the isPaused flag, not isPlaying, so any state other than paused
                // sends pause.
                if (!MediaPlayerService.isPaused) {
                    MediaPlayerService.startAction(PlayerActivity.this, "action_pause", surahNameStr, surahUrlStr);
                } else {
                    MediaPlayerService.startAction(PlayerActivity.this, "action_play", surahNameStr, surahUrlStr);

                }
                break;
            case R.id.previous_btn:
                MediaPlayerService.startAction(PlayerActivity.this, "action_previous", surahNameStr, surahUrlStr);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The receiver registered in onCreate is removed here, on back or the up arrow, and again in
        // onDestroy for a screen closed any other way.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(mBroadcastReceiver);
        }

        try {
            downloadDialog.dismiss();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        if (item.getItemId() == android.R.id.home) {
            // The up arrow reuses onBackPressed so that the receiver is removed and the dialog
            // dismissed.
            onBackPressed();
        } else if (item.getItemId() == R.id.action_facebook) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage/")));
        } else if (item.getItemId() == R.id.action_rate_us) {
            try {
                // If no app handles the market: scheme, startActivity throws and the catch shows a
                // toast instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" +
                        getPackageName())));
            } catch (Exception ex) {
                Toast.makeText(PlayerActivity.this, "Google play not installed", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.action_other_aps) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=exampledeveloper")));
        } else if (item.getItemId() == R.id.action_share) {
            shareIt();
        }

        // Every item, handled or not, still returns the superclass result.
        return super.onOptionsItemSelected(item);
    }

    private void shareIt() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
        // Opens the chooser as a separate document task in recents.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share " + getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share link!"));
    }


    private void setPlayer() {
        // action_seek_to is not in the filter, so this activity does not receive its own seek
        // broadcasts.
        filter = new IntentFilter();
        filter.addAction("action_loaded");
        filter.addAction("action_error");
        filter.addAction("action_buffering");
        filter.addAction("action_current_pos");
        filter.addAction("action_play");
        filter.addAction("action_pause");
        filter.addAction("action_previous");
        filter.addAction("action_next");
        filter.addAction("action_stop");
        broadcastManager.registerReceiver(mBroadcastReceiver, filter);
    }


    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            String action = intent.getAction();
            // Only action_current_pos reads the payload.
            String payload = intent.getStringExtra("action_payload");

            if (action.equalsIgnoreCase("action_loaded")) {
                progressBar.setVisibility(View.GONE);
                showPlayState(true);
            } else if (action.equalsIgnoreCase("action_error")) {
                showPlayState(false);
                Toast.makeText(context, "Unable to play", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            } else if (action.equalsIgnoreCase("action_play")) {
                // A play broadcast may arrive before loading finishes, so the spinner is hidden
                // only once the service reports playing.
                if (MediaPlayerService.isPlaying) {
                    progressBar.setVisibility(View.GONE);
                }
                showPlayState(true);
            } else if (action.equalsIgnoreCase("action_pause")) {
                showPlayState(false);
            } else if (action.equalsIgnoreCase("action_stop")) {
                showPlayState(false);
                resetSeekbarAndTime();
            } else if (action.equalsIgnoreCase("action_current_pos")) {

                try {
                    if (payload != null) {
                        // Position comes in the payload and duration in the total extra, both as
                        // strings; a bad number or missing total throws, is logged below, and
                        // leaves the display unchanged.
                        int playerPos = Integer.parseInt(payload);
                        int duration = Integer.valueOf(intent.getStringExtra("total"));
                        // A total of -100 resets the display to zero instead of showing a
                        // duration.
                        if (duration == -100) {
                            resetSeekbarAndTime();
                        } else {
                            // For example, total 125 and payload 30 give seek-bar max 125,
                            // progress 30, and labels 02:05 and 00:30.
                            seekBar.setMax(duration);
                            seekBar.setProgress(playerPos);
                            seekBar.setVisibility(View.VISIBLE);

                            surahDuration.setText(getTimeFromSec(duration));
                            playerTime.setText(getTimeFromSec(playerPos));
                        }
                    } else {
                        // A position update without a payload hides the seek bar.
                        seekBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (action.equalsIgnoreCase("action_previous") || action.equalsIgnoreCase("action_next")) {

                // Waits 500 ms so the service has switched tracks before its static name, URL and
                // verse count are copied.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        surahNameStr = MediaPlayerService.streamName;
                        surahUrlStr = MediaPlayerService.streamURL;
                        surahVersusStr = MediaPlayerService.totalVersus;

                        surahName.setText(surahNameStr);
                        surahVersus.setText("Versus: " + surahVersusStr);

                        // Keeps the download dialog pointing at the track now playing.
                        downloadDialog.fileName = surahNameStr + ".mp3";
                        downloadDialog.downloadURL = surahUrlStr;


                    }
                }, 500);


            } else if (action.equalsIgnoreCase("action_buffering")) {
                // Buffering shows the spinner; loaded, error or a play broadcast while playing
                // hides it again.
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    };

    private void showPlayState(boolean isPlaying) {

        // Shows the pause icon only when the caller says playing and the service is not paused.
        if (isPlaying && !MediaPlayerService.isPaused) {
            playBtn.setImageResource(R.drawable.pause);
        } else {
            playBtn.setImageResource(R.drawable.play);
        }
    }

    /**
     * Used on stop and on the -100 total; the seek bar stays visible.
     */
    private void resetSeekbarAndTime() {

        seekBar.setProgress(0);
        surahDuration.setText("00:00");
        playerTime.setText("00:00");
        showPlayState(false);
    }

    /**
     * Sends the action with its value under action_payload through the local broadcast manager.
     */
    private void broadcastAction(final String action, final String value) {

        Intent intent = new Intent(action);
        intent.putExtra("action_payload", value);

        broadcastManager.sendBroadcast(intent);
    }


    public String getTimeFromSec(int seconds) {
        // For 3725: hours 1, minutes 125 / 60 = 2, seconds 5, giving 01:02:05; 125 gives 02:05.
        hours = seconds / 3600;
        minutes = (seconds % 3600) / 60;
        this.seconds = seconds % 60;
        // The hours field is left out when zero, so short tracks show mm:ss.
        if (hours == 0) {
            return String.format("%02d", minutes) + ":" + String.format("%02d", this.seconds);
        } else {
            return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", this.seconds);
        }
    }
}
