/*
 * Exposes files from the app's cache directory to other apps as read-only content URIs.
 * createFileUri turns a file name into a URI under AUTHORITY. openFile maps the URI's last path
 * segment back to a cache path with createFullyQualifiedFileName, checks that the path stays
 * inside the cache directory, and then opens it. The matcher is built in onCreate, which the
 * platform calls before openFile. Insert, query, update, delete and getType do nothing and return
 * null or 0.
 */
package action_media.ekiosk.object;

import action_media.ekiosk.util.logging.Log;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CachedFileProvider extends ContentProvider {
    private static final String CLASS_NAME = "CachedFileProvider";
    public static final String AUTHORITY = "action_media.ekiosk.object.CachedFileProvider";

    private UriMatcher uriMatcher;

    @Override
    public boolean onCreate() {
        this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        this.uriMatcher.addURI(CachedFileProvider.AUTHORITY, "*", 1);
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            if(uriMatcher.match(uri) != 1) {
                Log.e(CLASS_NAME, "Unsupported uri: '" + uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
            }
            String fqName = CachedFileProvider.createFullyQualifiedFileName(getContext(), uri.getLastPathSegment());
            File file = new File(fqName);
            // A segment such as .. would resolve to the cache directory's parent. Comparing
            // canonical paths catches this, as well as symlinks that lead out of the cache.
            if(!isInsideDirectory(getContext().getCacheDir(), file)) {
                Log.e(CLASS_NAME, "Unsupported uri: '" + uri + "'.");
                throw new FileNotFoundException("Unsupported uri: " + uri.toString());
            }
            Log.i(CLASS_NAME, "Returning file :" + fqName);
            // Opens read-only whatever mode the caller requested.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

        } catch (FileNotFoundException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw ex;
        }

    }

    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Appending the separator stops a sibling such as cache2 from passing as inside cache.
            // It also rejects the directory itself.
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException ex) {
            // A path that cannot be resolved counts as outside, which openFile turns into a
            // FileNotFoundException.
            return false;
        }
    }

    /**
     * Does no validation itself; openFile runs the containment check on the name built here.
     */
    public static String createFullyQualifiedFileName(Context context, String part){
        return context.getCacheDir() + File.separator + part;
    }

    /**
     * Pairs with createFullyQualifiedFileName: the part given here becomes the last path segment
     * that openFile resolves back into the cache directory.
     */
    public static Uri createFileUri(String part){
        return Uri.parse("content://" + AUTHORITY + "/" + part);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
