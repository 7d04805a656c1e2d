/*
 * Checks the track list and the options menus under Robolectric. downloadTrack fakes a finished
 * download by creating an empty file where FileManager looks, which turns a row's status to
 * Downloaded and makes a tap open the local file instead of the stream. The menu test clicks each
 * item on both screens and reads the intent each starts, then repeats rate us with activity
 * checking on to reach the toast shown when no Play Store is installed.
 */
package Welrabex.Miles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Welrabex.Miles.Activities.MainActivity;
import Welrabex.Miles.Activities.PlayerActivity;
import Welrabex.Miles.FileManager.FileManager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The track list, opening a track, and the options menus. */
@RunWith(RobolectricTestRunner.class)
public class TrackListTest {

    static File downloadTrack(String fileName) throws Exception {
        File file = new File(FileManager.getDownloadFolder(), fileName);
        // The Downloads folder may not exist yet in the test file system, so it is created first.
        file.getParentFile().mkdirs();
        // createNewFile returns false if the file already exists, so a name can be used once per
        // test.
        assertTrue(file.createNewFile());
        return file;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowNameVersesAndDownloadStatus() throws Exception {
        // Created before MainActivity so the list sees the file when it is built.
        downloadTrack("After Party().mp3");
        ListView list = Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.surahs_list);

        View first = list.getAdapter().getView(0, null, list);
        // Rows show the name without the trailing () and label the count Verses.
        assertEquals("Pay", text(first, R.id.surah_name_eng));
        assertEquals("Verses: 264", text(first, R.id.surah_versus));
        assertEquals("Online", text(first, R.id.surah_download_status));
        // Passing the first row as convertView checks that a recycled row gets every field
        // rewritten, here Online becoming Downloaded.
        View second = list.getAdapter().getView(1, first, list);
        assertEquals("After Party", text(second, R.id.surah_name_eng));
        assertEquals("Verses: 300", text(second, R.id.surah_versus));
        assertEquals("Downloaded", text(second, R.id.surah_download_status));
        assertEquals("Alleluya", text(list.getAdapter().getView(51, null, list), R.id.surah_name_eng));
    }

    @Test
    public void tappingARowOpensThePlayerOnItsTrack() throws Exception {
        File downloaded = downloadTrack("After Party().mp3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.surahs_list);

        list.performItemClick(null, 0, 0);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The intent carries the full name with (), the verse count as a string, and the remote
        // URL, since row 0 is not downloaded.
        assertEquals("Pay()", player.getStringExtra(PlayerActivity.SURAH_NAME));
        assertEquals("264", player.getStringExtra(PlayerActivity.SURAH_VERSUS));
        assertEquals(PlayerTest.PAY, player.getStringExtra(PlayerActivity.SURAH_URL));

        list.performItemClick(null, 1, 1);
        player = shadowOf(main).getNextStartedActivity();
        assertEquals("After Party()", player.getStringExtra(PlayerActivity.SURAH_NAME));
        // A downloaded row passes the file's absolute path in place of the URL.
        assertEquals(downloaded.getAbsolutePath(), player.getStringExtra(PlayerActivity.SURAH_URL));
    }

    private static Intent clickMenu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menusOfBothScreensSendTheirIntents() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent track = new Intent(main, PlayerActivity.class)
                .putExtra(PlayerActivity.SURAH_NAME, "Pay()")
                .putExtra(PlayerActivity.SURAH_VERSUS, "264")
                .putExtra(PlayerActivity.SURAH_URL, "https://example.com/pay.mp3");
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, track).setup().get();

        for (Activity screen : new Activity[]{main, player}) {
            Intent facebook = clickMenu(screen, R.id.action_facebook);
            assertEquals(Intent.ACTION_VIEW, facebook.getAction());
            assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/"));
            assertEquals("market://details?id=Welrabex.Miles", clickMenu(screen, R.id.action_rate_us).getDataString());
            assertTrue(clickMenu(screen, R.id.action_other_aps).getDataString()
                    .startsWith("https://play.google.com/store/apps/developer?id="));
            // Share starts a chooser; the ACTION_SEND intent inside it carries the store link as
            // text.
            Intent share = clickMenu(screen, R.id.action_share).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=Welrabex.Miles",
                    share.getStringExtra(Intent.EXTRA_TEXT));

            // With activity checking on, starting an intent nothing can handle throws
            // ActivityNotFoundException, as when no Play Store is installed, and the screen must
            // catch it and toast; checking is switched off again before the next screen.
            shadowOf(screen.getApplication()).checkActivities(true);
            clickMenu(screen, R.id.action_rate_us);
            assertEquals("Google play not installed", ShadowToast.getTextOfLatestToast());
            shadowOf(screen.getApplication()).checkActivities(false);
        }

        // The home (up) item finishes the player screen.
        shadowOf(player).clickMenuItem(android.R.id.home);
        assertTrue(player.isFinishing());
    }
}
