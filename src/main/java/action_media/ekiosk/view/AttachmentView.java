package action_media.ekiosk.view;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloadable file attached to an article, an element of the article's "Attachments".
 */
public class AttachmentView {
    private String id;
    private String fileName;
    /** In bytes. */
    private int size;
    private String link;

    /** Id, FileName and Link are required; Size defaults to 0. */
    public static AttachmentView fromJSON(JSONObject rawObject) throws JSONException {
        AttachmentView attachment = new AttachmentView();
        attachment.id = rawObject.getString("Id");
        attachment.fileName = rawObject.getString("FileName");
        attachment.size = rawObject.optInt("Size");
        attachment.link = rawObject.getString("Link");
        return attachment;
    }

    /** The size as shown beside the link: 1258291 bytes give "1,2 МБ", 2048 give "2,0 КБ". */
    public String getSizeString() {
        Locale russian = new Locale("ru");
        if (size >= 1024 * 1024) {
            return String.format(russian, "%.1f МБ", size / (1024f * 1024f));
        }
        return String.format(russian, "%.1f КБ", size / 1024f);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
