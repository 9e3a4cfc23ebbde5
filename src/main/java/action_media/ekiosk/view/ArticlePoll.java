/*
 * Poll attached to an article. fromJSON reads its id, title, total vote count and options, and
 * getDivClass renders it as HTML with one percentage bar per option. Percentages are computed at
 * render time from each option's vote count against totalVoteCount, so changing the entries or the
 * total changes the output.
 */
package action_media.ekiosk.view;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlePoll {
    private long pollId;
    private String title;
    private List<ArticlePollEntry> pollEntries = new ArrayList<>();

    public int getTotalVoteCount() {
        return totalVoteCount;
    }

    public void setTotalVoteCount(int totalVoteCount) {
        this.totalVoteCount = totalVoteCount;
    }

    private int totalVoteCount;

    public static ArticlePoll fromJSON(JSONObject rawObject) throws JSONException {
        ArticlePoll poll = new ArticlePoll();
        poll.setPollId(rawObject.getInt("Id"));
        poll.setTitle(rawObject.getString("Title"));
        poll.setTotalVoteCount(rawObject.getInt("TotalVoteCount"));
        JSONArray options = rawObject.getJSONArray("OptionList");
        for (int j = 0; j < options.length(); j++) {
            poll.pollEntries.add(ArticlePollEntry.fromJSON(options.getJSONObject(j)));
        }
        // A poll with an empty OptionList yields null instead of an object, so callers must expect
        // null.
        return (poll.pollEntries.isEmpty())?null:poll;
    }

    public long getPollId() {
        return pollId;
    }

    public void setPollId(long pollId) {
        this.pollId = pollId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ArticlePollEntry> getPollEntries() {
        return pollEntries;
    }

    public void setPollEntries(List<ArticlePollEntry> pollEntries) {
        this.pollEntries = pollEntries;
    }

    public String getDivClass()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<div _xmlns3a_xs='http://www.w3.org/2001/XMLSchema'");
        builder.append("_xmlns3a_fn='http://www.w3.org/2005/xpath-functions'");
        builder.append("_xmlns3a_local='tempuri.org'");
        builder.append("_xmlns3a_tf='tempuri2.org'");
        // The div id is "poll" followed by the id, for example poll42.
        builder.append("class='poll' id='poll").append(pollId).append("'>");
        builder.append("<div class='pollheader'>").append(title).append("</div>");
        for (ArticlePollEntry entry:pollEntries) {
            String percent = "0%";
            // The guard keeps zero totals at 0%. Without it, a nonzero option count over a zero
            // total would give an infinite ratio.
            if(totalVoteCount != 0)
                percent =String.valueOf((int) Math.ceil(((double) entry.getVoteCount() / (double)totalVoteCount) * 100)) + "%";
            builder.append("<div class='pollitem'><div class='pollitempercent' style='width:").append(percent).append("'></div>");
            builder.append("<div class='pollitemtext'><span class='red'><b>").append(percent).append("</b></span> ");
            builder.append(entry.getText());
            builder.append("</div>");
            builder.append("</div>");
        }
        builder.append("</div>");
        return builder.toString();
    }
}
