/*
 * Parses one poll answer option from a JSON object and holds it in mutable fields with plain
 * getters and setters.
 */
package action_media.ekiosk.view;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer option of an ArticlePoll, an element of the poll's "OptionList".
 */
public class ArticlePollEntry {
    private int id;
    private String text;
    private int voteCount;
    private int order;

    /** Id and Text are required; VoteCount and Order default to 0. */
    public static ArticlePollEntry fromJSON(JSONObject rawObject) throws JSONException {
        ArticlePollEntry entry = new ArticlePollEntry();
        // getInt and getString throw JSONException when Id or Text is missing, so one malformed
        // option fails its parse.
        entry.id = rawObject.getInt("Id");
        entry.text = rawObject.getString("Text");
        // A VoteCount or Order that is not a number also yields 0 rather than an error.
        entry.voteCount = rawObject.optInt("VoteCount");
        entry.order = rawObject.optInt("Order");
        return entry;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
