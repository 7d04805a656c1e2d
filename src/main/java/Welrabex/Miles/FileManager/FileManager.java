/*
 * Resolves where tracks are saved: getDownloadFolder gives the shared public Downloads directory,
 * and isFileDownloaded reports whether a file of that exact name exists there, whatever its size.
 */
package Welrabex.Miles.FileManager;

import android.os.Environment;

import java.io.File;

/*
    Where downloaded tracks are kept: the public Downloads folder that DownloadDialog's requests
    write into.
 */

public class FileManager {

    public static File getDownloadFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public static boolean isFileDownloaded(String fileName) {
        return new File(getDownloadFolder(), fileName).exists();
    }
}
