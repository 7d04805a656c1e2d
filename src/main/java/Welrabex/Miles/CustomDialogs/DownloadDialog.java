/*
 * Dialog offering four actions for one audio file: download it through the system DownloadManager,
 * or register the local copy as the ringtone, notification or alarm sound. The constructor stores
 * the URL and file name, inflates the layout and wires each option. The three sound options share
 * the same existence check through FileManager and differ only in the tone type they pass to
 * setSoundAs. Both downloadFile and setSoundAs hide the dialog when they finish.
 */
package Welrabex.Miles.CustomDialogs;

import Welrabex.Miles.FileManager.FileManager;
import Welrabex.Miles.R;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

/*
    The dialog that will appear to select the option when the download option is touched
 */

public class DownloadDialog extends Dialog {

    /**
     * setSoundAs passes these straight through as toneType.
     */
    private final int RINGTONE = RingtoneManager.TYPE_RINGTONE;
    private final int NOTIFICATION = RingtoneManager.TYPE_NOTIFICATION;
    private final int ALARM = RingtoneManager.TYPE_ALARM;

    Context context;

    LinearLayout downloadWrapper;
    LinearLayout setRingtoneWrapper;
    LinearLayout setNotificationWrapper;
    LinearLayout setAlarmWrapper;

    /**
     * Both fields are public and are read at click time, not when the dialog is built. Assigning
     * them later therefore changes which URL is fetched and which file the options act on.
     */
    public String downloadURL;
    public String fileName;


    public DownloadDialog(final Context context,
                          String downloadURL,
                          String fileName){
        super(context);
        this.context = context;
        this.downloadURL = downloadURL;
        this.fileName = fileName;

        // The layout must be set before the findViewById calls; otherwise they return null and
        // attaching the click listeners fails.
        setContentView(R.layout.download_dialog_layout);

        downloadWrapper = findViewById(R.id.download_option);
        setRingtoneWrapper = findViewById(R.id.set_ringtone_option);
        setNotificationWrapper = findViewById(R.id.set_notification_option);
        setAlarmWrapper = findViewById(R.id.set_alarm_option);


        downloadWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An existing local copy blocks a second download: the toast is shown and the
                // dialog stays open.
                if(FileManager.isFileDownloaded(DownloadDialog.this.fileName)){

                    Toast.makeText(context,
                            "Looks like this Surah is already downloaded",
                            Toast.LENGTH_LONG)
                            .show();
                } else {
                    downloadFile();
                }
            }
        });

        setRingtoneWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The file passed on is FileManager's download folder joined with fileName, the
                // same name the existence check uses.
                if(FileManager.isFileDownloaded(DownloadDialog.this.fileName)){
                    setSoundAs(RINGTONE,
                            new File(FileManager.getDownloadFolder()
                                    , DownloadDialog.this.fileName));
                } else {
                    Toast.makeText(context,
                            "Before using, Please first download this file",
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        setNotificationWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(FileManager.isFileDownloaded(DownloadDialog.this.fileName)){
                    setSoundAs(NOTIFICATION,
                            new File(FileManager.getDownloadFolder()
                                    , DownloadDialog.this.fileName));
                } else {
                    Toast.makeText(context,
                            "Before using, Please first download this file",
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        setAlarmWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(FileManager.isFileDownloaded(DownloadDialog.this.fileName)){
                    setSoundAs(ALARM,
                            new File(FileManager.getDownloadFolder()
                                    , DownloadDialog.this.fileName));
                } else {
                    Toast.makeText(context,
                            "Before using, Please first download this file",
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    /*
    Downloads the requested file and hides the dialog
     */

    private void downloadFile(){

        DownloadManager.Request request =
                new DownloadManager.Request(Uri.parse(downloadURL));
        // The request is exposed to the media scanner and shows a notification while running and
        // after completion. It is saved under the public Downloads directory with fileName as its
        // name.
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir
                (Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager mDownloadManager = (DownloadManager)
                context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned download id is not kept, so nothing here learns when the download ends; the
        // toast only confirms that it was queued.
        mDownloadManager.enqueue(request);
        Toast.makeText(context,
                "Downloading File",
                Toast.LENGTH_LONG)
                .show();

        // hide keeps the dialog object, so the same instance can be shown again.
        hide();
    }


    /*
    Puts the Requested Sound in the System Sound Options
     */

    private void setSoundAs(int toneType, File file) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_name));

        // All three role flags are set whatever toneType is, so the entry is listed in every
        // picker; toneType only chooses which default changes.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Any existing row for the same path is deleted first, so repeated use replaces the entry
        // instead of adding another.
        context.getContentResolver()
                .delete(uri,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{file.getAbsolutePath()});

        uri = context.getContentResolver().insert(uri, values);

        // Only the default-tone change is inside the try. An exception there, such as a
        // SecurityException when the app may not write system settings, becomes a toast; the
        // delete and insert above are not covered.
        try{

            RingtoneManager.setActualDefaultRingtoneUri(context,
                    toneType,
                    uri);
            Toast.makeText(context,
                    "Changes Saved Successfully",
                    Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e){
            Toast.makeText(context,
                    "Unable to use tone try again",
                    Toast.LENGTH_SHORT)
                    .show();
        }

        // The dialog hides whether or not the change succeeded.
        hide();
    }
}
