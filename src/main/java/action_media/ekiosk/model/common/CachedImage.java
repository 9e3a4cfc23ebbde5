/*
 * Pairs an image path with its URL and converts the pair to and from a JSONObject keyed imagePath
 * and imageUrl. toJSON builds that object from raw strings and fromJSON reads it back.
 */
package action_media.ekiosk.model.common;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedImage {
    private String imagePath;
    private String imageUrl;

    /**
     * getString throws JSONException when either key is missing, so an incomplete entry fails
     * instead of yielding null fields.
     */
    public static CachedImage fromJSON(JSONObject jsonObject) throws JSONException {
        CachedImage cachedImage = new CachedImage();
        cachedImage.imagePath = jsonObject.getString("imagePath");
        cachedImage.imageUrl = jsonObject.getString("imageUrl");
        return cachedImage;
    }

    public static JSONObject toJSON(String imagePath, String imageUrl) throws JSONException {
        JSONObject imageObject = new JSONObject();
        imageObject.put("imagePath", imagePath);
        imageObject.put("imageUrl", imageUrl);
        return imageObject;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }
}
