package action_media.ekiosk.object;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

/**
 * Провайдер файлов, отдающий для любого файла mime-type image/jpeg
 */
public class ImageFileProvider extends FileProvider {
    /**
     * Every URI is reported as image/jpeg, whatever the actual file holds.
     */
    @Override
    public String getType(@NonNull Uri uri) {
        return "image/jpeg";
    }
}
