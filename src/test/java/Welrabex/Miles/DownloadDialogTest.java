/*
 * Checks the download dialog through Robolectric shadows: clicking Download must queue one
 * DownloadManager request into the public Downloads folder, a completed download must switch the
 * list's row to the local file, and each sound option must register the downloaded file in the
 * media store and make it the matching system default. Files are created by hand, since the shadow
 * DownloadManager only records requests and writes nothing.
 */
package Welrabex.Miles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Welrabex.Miles.Activities.MainActivity;
import Welrabex.Miles.Activities.PlayerActivity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The download dialog that PlayerActivity's download button opens. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    /** Taps the list's first row, opens the player on it, and opens its download dialog. */
    private static Dialog openDialog(MainActivity main) {
        // The tapped row is Pay(), so the dialog works on that track.
        PlayerTest.tapRow(main, 0).findViewById(R.id.download_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void downloadQueuesTheTrackOnceAndTheListPlaysTheFileWhenDone() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = openDialog(main);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.download_option).performClick();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(Uri.parse(PlayerTest.PAY), shadowOf(request).getUri());
        // The file name is the track name Pay() plus .mp3, placed under the public Downloads
        // folder.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/Pay().mp3"));
        assertFalse(dialog.isShowing());

        // An empty file suffices, since FileManager.isFileDownloaded only checks that the name
        // exists.
        File file = TrackListTest.downloadTrack("Pay().mp3");
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Idling runs the app's download-complete receiver; after it, row 0 opens the local path
        // instead of the stream URL.
        ShadowLooper.idleMainLooper();
        ListView list = main.findViewById(R.id.surahs_list);
        list.performItemClick(null, 0, 0);
        assertEquals(file.getAbsolutePath(),
                shadowOf(main).getNextStartedActivity().getStringExtra(PlayerActivity.SURAH_URL));

        dialog.findViewById(R.id.download_option).performClick();
        assertEquals("Looks like this Surah is already downloaded", ShadowToast.getTextOfLatestToast());
        // Still one request: an existing file blocks a second download.
        assertEquals(1, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void soundOptionsSetTheDownloadedFileAsTheSystemDefault() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = openDialog(main);
        int[] options = {R.id.set_ringtone_option, R.id.set_notification_option, R.id.set_alarm_option};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};

        for (int i = 0; i < options.length; i++) {
            dialog.findViewById(options[i]).performClick();
            assertEquals("Before using, Please first download this file", ShadowToast.getTextOfLatestToast());
            // Without the file, each option only shows the toast and leaves the system default
            // unset.
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(main, types[i]));
        }

        File file = TrackListTest.downloadTrack("Pay().mp3");
        for (int i = 0; i < options.length; i++) {
            dialog.findViewById(options[i]).performClick();
            assertEquals("Changes Saved Successfully", ShadowToast.getTextOfLatestToast());
            Uri tone = RingtoneManager.getActualDefaultRingtoneUri(main, types[i]);
            // Each click inserts one media-store row, so insert statement i belongs to option i,
            // and the new default is a row under that insert's table URI.
            ShadowContentResolver.InsertStatement entry =
                    shadowOf(main.getContentResolver()).getInsertStatements().get(i);
            // The media-store row points at the downloaded file by its absolute path.
            assertEquals(file.getAbsolutePath(), entry.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
            assertTrue(tone.toString().startsWith(entry.getUri() + "/"));
        }
    }
}
