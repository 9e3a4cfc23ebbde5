/*
 * Enum singleton that, when first used, lists every file in the app's "fonts" asset folder and
 * wraps each name in a Font. getFont scans that list and matches names without regard to case. A
 * Font can give its asset URL for web content or open its bytes as a stream.
 */
package action_media.ekiosk.util.common;

import action_media.ekiosk.object.EkioskContext;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public enum FontsManager {
    INSTANCE;

    private List<Font> fonts;

    public static FontsManager getInstance() {
        return INSTANCE;
    }

    FontsManager() {
        fonts = new ArrayList<>();
        final Context context = EkioskContext.getContext();
        try {
            final String[] fontsArray = context.getAssets().list("fonts");
            for (String fontName : fontsArray) {
                fonts.add(new Font(fontName));
            }
        } catch (Exception e) {
            // This runs during enum initialisation, so a listing failure stops the class from
            // loading instead of leaving an empty list.
            throw new RuntimeException(e);
        }
    }

    public Font getFont(String filename) {
        for (Font font : fonts) {
            if(font.filename.equalsIgnoreCase(filename)) {
                return font;
            }
        }
        // No match gives null, e.g. "Arial.TTF" finds "arial.ttf", but a name without its
        // extension finds nothing.
        return null;
    }

    public static class Font {
        private String filename;

        private Font(String filename) {
            this.filename = filename;
        }

        public String getFilename() {
            return filename;
        }

        public String getLocalUrl() {
            return "file:///android_asset/fonts/" + filename;
        }

        public InputStream getStream() throws IOException {
            return EkioskContext.getContext().getAssets().open("fonts/" + filename);
        }
    }
}
