package action_media.ekiosk.helper;

import action_media.ekiosk.util.logging.Log;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the image at the given URL into cacheDir/shared/, the folder ImageFileProvider
 * exports (xml/image_file_paths), and hands the file to onPostExecute for sharing; null when the
 * download fails. One file is kept: each share overwrites the last.
 */
public class ShareTask extends AsyncTask<String, Void, File> {
    private final File sharedDir;

    public ShareTask(Context context) {
        sharedDir = new File(context.getCacheDir(), "shared");
    }

    @Override
    protected File doInBackground(String... urls) {
        File file = new File(sharedDir, "image.jpg");
        sharedDir.mkdirs();
        try (InputStream in = new URL(urls[0]).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return file;
        } catch (IOException e) {
            Log.e("Image to share not downloaded: " + urls[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File result) {
    }
}
