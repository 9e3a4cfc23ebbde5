package action_media.ekiosk.util;

import android.content.res.Resources;

/**
 * dp and pixel conversions. They read the system display metrics rather than an app context,
 * because callers use them in static field initialisers.
 */
public class DipUtil {

    /** 16 dp on a density of 2 gives 32 px. */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** 32 px on a density of 2 gives 16 dp. */
    public static float convertPixelsToDp(float px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
