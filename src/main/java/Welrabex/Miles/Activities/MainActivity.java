/*
 * Shows a list of tracks, works out a playable source for each one, and passes the chosen track to
 * PlayerActivity through AdsManager. onCreate calls initView, which copies the name and count
 * arrays from SurahListAdapter, then initLinksArray and generateLinks, which use those arrays to
 * build surahUrlsList. Index i of surahNamesEng, surahNamesArb, surahTotalVersus, surahLinks and
 * surahUrlsList all refer to the same track. A single receiver steps
 * MediaPlayerService.currentSurahIndex forward or back on next/previous broadcasts, and it
 * rebuilds the sources when a system download finishes.
 */
package Welrabex.Miles.Activities;

import Welrabex.Miles.Adapters.AdsManager;
import Welrabex.Miles.Adapters.SurahListAdapter;
import Welrabex.Miles.FileManager.FileManager;
import Welrabex.Miles.R;
import Welrabex.Miles.Services.MediaPlayerService;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    LinearLayout adBanner;
    SurahListAdapter adapter;
    private Intent playerIntent;
    /**
     * Cursor used only by generateLinks. It is reset to -1 and increased before each read, so
     * after a rebuild it holds the last index.
     */
    int position;
    /**
     * Parallel arrays indexed by list row. The names and counts come from the adapter, and the
     * links come from initLinksArray.
     */
    private String[] surahLinks, surahNamesEng, surahNamesArb, surahTotalVersus;
    /**
     * Playable source for each row in list order. It holds an absolute file path when the track
     * has been downloaded, otherwise the remote URL, and it is replaced as a whole on every
     * rebuild.
     */
    private List<String> surahUrlsList;
    private String TAG="sufi";
    /**
     * Set to true in onCreate and false in onDestroy.
     */
    boolean appRunning;
    LocalBroadcastManager broadcastManager;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_eng);
        appRunning = true;
        // The order is required: initView must fill surahNamesEng and surahNamesArb before
        // generateLinks builds file names from them, and initLinksArray must fill surahLinks
        // before generateLinks reads it.
        initView();
        initLinksArray();
        generateLinks();
        AdsManager.loadIntersAd();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_previous");
        intentFilter.addAction("action_next");
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // "action_previous" and "action_next" come through LocalBroadcastManager, the system's
        // DOWNLOAD_COMPLETE through the activity. The receiver is removed from both in onDestroy.
        broadcastManager.registerReceiver(mBroadcastReceiver,intentFilter);
        registerReceiver(mBroadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Open the player directly when a track was passed in the launch intent
        try {
            Intent intent = getIntent();
            // When the launch intent has no "surah_name" extra, getStringExtra returns null and
            // the equals call throws. The catch below then skips this block, so a normal launch
            // only shows the list.
            if (!getIntent().getStringExtra("surah_name").equals("")) {
                // Reuses the playerIntent created in initView, so this block depends on initView
                // having run first.
                playerIntent.putExtra("surah_name", intent.getStringExtra("surah_name"));
                playerIntent.putExtra("surah_versus", intent.getStringExtra("surah_versus"));
                playerIntent.putExtra("surah_url", intent.getStringExtra("surah_url"));
                startActivity(playerIntent);
            }
        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Sets up the toolbar and list, takes the name and verse-count arrays from the adapter, and
     * builds one playerIntent that is reused for every tap, with its extras overwritten each time.
     */
    private void initView() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ListView surahsList =  findViewById(R.id.surahs_list);
        adapter = new SurahListAdapter(this);
        surahsList.setAdapter(adapter);

        surahNamesEng = adapter.getSurahNameEng();
        surahNamesArb = adapter.getSurahNamesArb();
        surahTotalVersus = adapter.getSurahTotalVersus();
        playerIntent = new Intent(MainActivity.this, PlayerActivity.class);
        surahsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen index is kept in static fields on MediaPlayerService so that later
                // next/previous broadcasts step from it. Example: tapping the third row sets index
                // 2 and reads element 2 of every array.
                MediaPlayerService.currentSurahIndex = i;
                MediaPlayerService.totalVersus = surahTotalVersus[i];
                // The title has the form English(Arabic). generateLinks adds ".mp3" to the same
                // form to find downloaded files, so the two formats must stay the same.
                playerIntent.putExtra("surah_name", surahNamesEng[i]+"("+surahNamesArb[i]+")");
                playerIntent.putExtra("surah_versus", surahTotalVersus[i]);
                playerIntent.putExtra("surah_url", surahUrlsList.get(i));
                // The intent goes to AdsManager.showNext rather than straight to startActivity, so
                // whether and when PlayerActivity opens is decided there.
                AdsManager.showNext(MainActivity.this,playerIntent);
            }
        });
    }

    /**
     * Remote audio URLs in list order. Entry i must match row i of the adapter's arrays, and
     * generateLinks reads exactly the first 52 entries.
     */
    private void initLinksArray() {
        surahLinks = new String[]{
                "https://www.freeziki.com//uploads/audio/visitors/pay-welrabex-miles-howwe-1665259070.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/after-party-welrabex-miles-howwe-1662276584.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/uptown-girl-welrabex-miles-howwe-1608043057.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/ugly-parade-welrabex-miles-howwe-1608043041.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/tumbo-welrabex-miles-howwe-1608043024.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/sku-sku-welrabex-miles-howwe-1608043018.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/neighbour-welrabex-miles-howwe-1608042923.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/mistakes-welrabex-miles-howwe-1608042881.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/in-love-welrabex-miles-howwe-1608042865.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/family-issues-welrabex-miles-howwe-1608042846.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/enjoy-welrabex-miles-howwe-1608042825.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/designer-welrabex-miles-howwe-1608042810.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/dana-welrabex-miles-howwe-1608042783.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/catalia-welrabex-miles-howwe-1608042756.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/armageddon-welrabex-miles-howwe-1608042739.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/addicted-welrabex-miles-howwe-1608042677.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/one-leg-up-blaq-jerzee-ft.-welrabex-howwe-1606728835.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/puttin-welrabex-miles-howwe-1601917388.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/sudden-welrabex-miles-howwe-1590233481.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/dont-jealous-me-welrabex-mr.-eazi-yemi-alad-howwe-1571213114.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/skeletun-welrabex-miles-howwe-1571213026.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/agege-welrabex-zlatan-howwe-1565261491.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/uptempo-welrabex-miles-howwe-1554888995.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/woman-welrabex-miles-howwe-1550919155.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/choko-welrabex-miles-howwe-1550919099.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/on-you-welrabex-miles-howwe-1544876639.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/you-can-get-it-welrabex-2kingz-howwe-1542788633.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/baby-girl-dj-spinall-ft.-welrabex-howwe-1541681351.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/you-can-get-it-welrabex-2kingz-howwe-1541681219.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/the-benz-spotless-ft.-welrabex-howwe-1539289490.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/choko-welrabex-miles-howwe-1535967568.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/freak-me-ciara-ft.-welrabex-howwe-1533981737.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/jogodo-welrabex-miles-howwe-1527749614.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/jogodo-welrabex-miles-howwe-1527257689.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/only-one-welrabex-miles-howwe-1513854596.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/mama-welrabex-ft.-wizkid-howwe-1510656138.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/go-welrabex-miles-howwe-1501668832.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/go-welrabex-miles-howwe-1501324484.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/samantha-welrabex-howwe-1497354682.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/rara-welrabex-howwe-1493628917.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/be-welrabex-howwe-1493110599.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/yawa-welrabex-howwe-1490272063.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/short-skirt-welrabex-ft-mr.-eazi-howwe-1487161857.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/diana-welrabex-howwe-1477208040.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/pana-welrabex-howwe-1476708651.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/duro-welrabex-howwe-1476708614.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/where-welrabex-howwe-1476708590.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/wash-welrabex-howwe-1476708535.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/anything-welrabex-howwe-1476708506.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/hear-ya-welrabex-mosky-howwe-1476708484.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/shoki-ft.-b-red-welrabex-howwe-1476708411.mp3",
                "https://www.freeziki.com//uploads/audio/visitors/alleluya-welrabex-howwe-1476708385.mp3",
        };
    }

    /**
     * Builds a new surahUrlsList for indices 0 to 51. The loop variable x only counts passes;
     * position, starting at -1 and increased first, gives the index. For each index it asks
     * FileManager whether "English(Arabic).mp3" exists. If it does, the file's absolute path in
     * the download folder is used; if not, surahLinks at the same index is used.
     */
    private void generateLinks() {
        surahUrlsList = new ArrayList<>();
        position = -1;
        // The bound of 52 assumes that the adapter arrays and surahLinks each have at least 52
        // entries; a shorter array would throw ArrayIndexOutOfBoundsException.
        for (int x = 1; x <= 52; x++) {
            //making complete links for MediaPlayer
            position++;
            File file = null;
            // The file name is built the same way as the click handler's title, plus ".mp3".
            // Example: names "A" and "B" are checked as "A(B).mp3".
            if (FileManager.isFileDownloaded(surahNamesEng[position]+"("+surahNamesArb[position]+").mp3")) {
                file = new File(FileManager.getDownloadFolder(), surahNamesEng[position]+"("+surahNamesArb[position]+").mp3");
                surahUrlsList.add(file.getAbsolutePath());
            } else
                surahUrlsList.add(surahLinks[position]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Matches the selected item by id. Each branch only starts an activity, or sends the share
     * intent, and every item, matched or not, is then passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_facebook) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-page/"));
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_rate_us) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "Google play not installed", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.action_share) {
             shareIt();
        } else if (item.getItemId() == R.id.action_other_aps) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends a plain-text store link for this package through the system chooser.
     * FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET makes the target activity be cleared from this task when
     * the task is reset.
     */
    private void shareIt() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, "Share " + getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(share, "Share link!"));
    }
    private void print(String msg){
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    /**
     * Changes the shared currentSurahIndex and restarts playback through MediaPlayerService with
     * the matching title and URL.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Next and previous only move the index within 0 to size-1 and show a toast at either end.
        // Example: with 52 tracks at index 51, next leaves the index at 51 and shows the
        // last-track message.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equalsIgnoreCase("action_next")) {
                try {
                    if (MediaPlayerService.currentSurahIndex < surahUrlsList.size() - 1) {
                        MediaPlayerService.currentSurahIndex++;
                        // The title is built in the same English(Arabic) form as in the click
                        // handler, and the source comes from surahUrlsList, so a downloaded copy
                        // plays from its local path.
                        MediaPlayerService.startAction(MainActivity.this, "action_play",
                                surahNamesEng[MediaPlayerService.currentSurahIndex]+"("+surahNamesArb[MediaPlayerService.currentSurahIndex]+")",
                                surahUrlsList.get(MediaPlayerService.currentSurahIndex));
                        // Keeps totalVersus matching the new index, as a tap in the list does.
                        MediaPlayerService.totalVersus = surahTotalVersus[MediaPlayerService.currentSurahIndex];
                    }else
                        print( "This is the last Music");
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while stepping, such as an index missing from an array, is
                    // reported with a toast instead of crashing the receiver.
                    print("Unable to process request");
                }
            }else if (action.equalsIgnoreCase("action_previous")) {
                try {
                    if (MediaPlayerService.currentSurahIndex > 0) {
                        MediaPlayerService.currentSurahIndex--;
                        MediaPlayerService.startAction(MainActivity.this, "action_play",
                                surahNamesEng[MediaPlayerService.currentSurahIndex]+"("+surahNamesArb[MediaPlayerService.currentSurahIndex]+")",
                                surahUrlsList.get(MediaPlayerService.currentSurahIndex));
                        MediaPlayerService.totalVersus = surahTotalVersus[MediaPlayerService.currentSurahIndex];
                    }else
                        print("This is the first Surah");
                } catch (Exception e) {
                    e.printStackTrace();
                    print("Unable to process request");
                }
            }else if(action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                try {
                    generateLinks();
                    //Manually refreshing adapter on data set changed
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }catch (Exception e){e.printStackTrace();}
            }
        }
    };

    /**
     * broadcastManager is assigned just before both registrations in onCreate, so the null check
     * stands for whether they ran. The same receiver is then removed from the local manager and
     * from the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(broadcastManager != null) {
            broadcastManager.unregisterReceiver(mBroadcastReceiver);
            unregisterReceiver(mBroadcastReceiver);
        }
        appRunning = false;
    }
}
