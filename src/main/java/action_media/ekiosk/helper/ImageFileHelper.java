/*
 * Saves and loads images by file name, preferring an Ekiosk/images folder on external storage and
 * falling back to the app's private files directory. Downloads decode a URL into a Bitmap and pass
 * it to SaveFile, which picks the folder and the compression format. The name comes from
 * TextUtils.getFileNameFromUrl, so passing that same name to getFile, getFilePath or DeleteFile
 * finds the file. Lookups try the external path first and then private storage, mirroring where
 * SaveFile may have written. Exceptions are caught and reported as false, null or a log line
 * instead of being thrown.
 */
package action_media.ekiosk.helper;

import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.common.FileUtils;
import action_media.ekiosk.util.common.TextUtils;
import action_media.ekiosk.util.logging.Log;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;

public class ImageFileHelper {
    /**
     * Does the same work as DownloadFile on AsyncTask's background thread; as with any AsyncTask,
     * an instance can be executed only once.
     */
    public static class DownloadFileAsync extends AsyncTask<Void, Void, Boolean> {

        String url = "";

        public DownloadFileAsync(String urlString) {
            url = urlString;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = true;
            try {
                Bitmap bmp = BitmapFactory.decodeStream(new URL(url).openStream());
                SaveFile(bmp, TextUtils.getFileNameFromUrl(url));
            } catch (Exception ex) {
                result = false;
                Log.i("ImageFileHelper", "DownloadFile(" + url + "); Error: " + ex.toString());
            }
            return result;
        }
    }

    /**
     * Blocking version. On Android's main thread the network call is rejected, which lands in the
     * catch and returns false, so call it from a worker thread.
     */
    public static Boolean DownloadFile(String urlString) {
        Boolean result = true;
        try {
            Bitmap bmp = BitmapFactory.decodeStream(new URL(urlString).openStream());
            SaveFile(bmp, TextUtils.getFileNameFromUrl(urlString));
        } catch (Exception ex) {
            result = false;
            Log.i("ImageFileHelper", "DownloadFile(" + urlString + "); Error: " + ex.toString());
        }
        return result;
    }

    /**
     * Deletes from the external folder if the file is there, otherwise from private storage. It
     * returns true even when no file existed; false means an exception was thrown.
     */
    public static Boolean DeleteFile(String fileName) {
        Boolean res = true;
        try {
            String filePath = Environment.getExternalStorageDirectory().toString() + "/Ekiosk/images/" + fileName;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            } else {
                file = EkioskContext.getContext().getFileStreamPath(fileName);
                if (file.exists()) file.delete();
            }
        } catch (Exception ex) {
            res = false;
        }
        return res;
    }

    /**
     * Handles each name like DeleteFile, but one exception ends the loop, leaving the remaining
     * names untouched, and returns false.
     */
    public static Boolean DeleteFileList(List<String> fileNameList) {
        Boolean res = true;
        try {
            for(String fileName : fileNameList) {
                String filePath = Environment.getExternalStorageDirectory().toString() + "/Ekiosk/images/" + fileName;
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                } else {
                    file = EkioskContext.getContext().getFileStreamPath(fileName);
                    if (file.exists()) file.delete();
                }
            }
        } catch (Exception ex) {
            res = false;
        }
        return res;
    }

    /**
     * Downloads the URLs in list order. The first failure stops the loop and returns false, while
     * files saved before it remain on disk.
     */
    public static class DownloadFileListAsync extends AsyncTask<Void, Void, Boolean> {

        List<String> urlList = null;

        public DownloadFileListAsync(List<String> urllist) {
            urlList = urllist;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = true;
            try {
                for(String urlString : urlList) {
                    Bitmap bmp = BitmapFactory.decodeStream(new URL(urlString).openStream());
                    SaveFile(bmp, TextUtils.getFileNameFromUrl(urlString));
                }
            } catch (Exception ex) {
                result = false;
            }
            return result;
        }
    }

    public static void SaveFile(Bitmap bmp, String fileName) {
        FileOutputStream out = null;
        try {
            boolean isSDPresent = FileUtils.isExternalStorageReadableAndWritable();
            File sddir = null;
            boolean mkdirs = false;
            // External storage is used only when it is both readable and writable. mkdirs ends up
            // true if the folder already exists or was just created.
            if (isSDPresent) {
                // папка для картинок на SD, создаём при отсутствии
                sddir = new File(Environment.getExternalStorageDirectory().toString() + "/Ekiosk/images/");
                if (!sddir.exists()) {
                    if (sddir.mkdirs()) mkdirs = true;
                    else mkdirs = false;
                } else {
                    mkdirs = true;
                }
            }
            // If external storage is missing or the folder cannot be created, the file goes to
            // private storage, where getFile and getFilePath look second.
            if (mkdirs) {
                File outFile = new File(sddir, fileName);
                out = new FileOutputStream(outFile);
            } else {
                out = EkioskContext.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            }
            // The extension is matched case-insensitively. jpg, jpeg and any unknown extension are
            // written as JPEG at quality 75, while png and gif are written as PNG, a lossless
            // format for which Android ignores the quality value.
            String fileExt = TextUtils.getFileNameExtention(fileName).toLowerCase();
            switch (fileExt) {
                case "jpg":
                    bmp.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    break;
                case "gif":
                    bmp.compress(Bitmap.CompressFormat.PNG, 75, out);
                    break;
                case "png":
                    bmp.compress(Bitmap.CompressFormat.PNG, 75, out);
                    break;
                case "jpeg":
                    bmp.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    break;
                default:
                    bmp.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    break;
            }
        } catch (Exception e) {
        } finally {
            // Closes whichever stream the branch above opened, even if compression threw.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns the decoded Bitmap, or null when the file is in neither location or cannot be read.
     */
    public static Bitmap getFile(String fileName) {
        Bitmap bitmap = null;
        try {
            FileInputStream fis = null;
            // When external storage is readable, the external folder wins and private storage is
            // the fallback; otherwise only private storage is searched.
            if (FileUtils.isExternalStorageReadable()) {
                String filePath = Environment.getExternalStorageDirectory().toString() + "/Ekiosk/images/" + fileName;
                File file = new File(filePath);
                if (file.exists()) {
                    fis = new FileInputStream(file);
                } else {
                    if (EkioskContext.getContext().getFileStreamPath(fileName).exists()) {
                        fis = EkioskContext.getContext().openFileInput(fileName);
                    }
                }
            } else {
                if (EkioskContext.getContext().getFileStreamPath(fileName).exists()) {
                    fis = EkioskContext.getContext().openFileInput(fileName);
                }
            }
            if (fis != null) {
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            }
        } catch (FileNotFoundException e) {
            Log.i("ImageFileHelper", "getFile(" + fileName + "); Error: " + e.toString());
        } catch (IOException e) {
            Log.i("ImageFileHelper", "getFile(" + fileName + "); Error: " + e.toString());
        } catch (Exception e) {
            Log.i("ImageFileHelper", "getFile(" + fileName + "); Error: " + e.toString());
        }
        return bitmap;
    }

    /**
     * Returns an absolute path string, or null when the file exists in neither place. The private
     * path is built from getFilesDir, the same directory getFileStreamPath checks.
     */
    public static String getFilePath(String fileName) {
        String result = null;
        try {
            if (FileUtils.isExternalStorageReadable()) {
                String filePath = Environment.getExternalStorageDirectory().toString() + "/Ekiosk/images/" + fileName;
                File file = new File(filePath);
                if (file.exists()) {
                    result = filePath;
                } else {
                    if (EkioskContext.getContext().getFileStreamPath(fileName).exists()) {
                        result = EkioskContext.getContext().getFilesDir() + "/" + fileName;
                    }
                }
            } else {
                if (EkioskContext.getContext().getFileStreamPath(fileName).exists()) {
                    result = EkioskContext.getContext().getFilesDir() + "/" + fileName;
                }
            }
        } catch (Exception e) {
            Log.i("ImageFileHelper", "getFilePath(" + fileName + "); Error: " + e.toString());
        }
        return result;
    }
}
