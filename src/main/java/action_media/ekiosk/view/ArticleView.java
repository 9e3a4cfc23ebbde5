/*
 * Full article built from a content response. fromJSON takes the first record of "Results", fills
 * the text fields, attachments, authors and polls, and picks the main image from the response or
 * from the locally stored copy. Favorite state is not kept in the object but is read and written
 * through FavoritesManager by Id. The read flag is loaded from the database via setReadFromDb,
 * while setRead writes to the database. Id must be set before any of these calls.
 */
package action_media.ekiosk.view;

import action_media.ekiosk.model.content.DataModel;
import action_media.ekiosk.model.core.FavoritesManager;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.common.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleView {
    public int Id;
    public int Press_Id;
    public int Magazine_Id;
    public int Rubricator_Id;
    /**
     * Theme_Ids, Hash, TbnImages and AttributeList are not filled by fromJSON.
     */
    public List<Integer> Theme_Ids;
    public String Title;
    public String Annotation;
    public String Hash;
    public String Annotation2;
    public String Content;
    public String TbnImages;
    public String XmlContent;
    public int SortIndex;
    public Boolean GlobalAccess;
    public List<AttachmentView> Attachments = new ArrayList<>();
    public Map<String,String> AttributeList;
    private String articleMainImage;
    private List<ArticleAuthor> authorList = new ArrayList<>();
    private List<ArticlePoll> articlePolls = new ArrayList<>();
    private boolean read;

    public boolean isFavorite()
    {
        // Reads from FavoritesManager on each call, keyed by Id.
        return  FavoritesManager.getInstance().isFavorite(Id);
    }

    public void setFavorite(boolean value)
    {
        if(value)
            FavoritesManager.getInstance().addToFavorites(Id);
        else
            FavoritesManager.getInstance().removeFromFavorites(Id);
    }
    public static ArticleView fromJSON(JSONObject rawObject) throws JSONException {
        // Only the first record is used, and an empty Results array makes getJSONObject throw
        // JSONException.
        JSONObject jobject = rawObject.getJSONArray("Results").getJSONObject(0);
        ArticleView article = new ArticleView();
        article.Press_Id = jobject.getInt("Press_Id");
        article.Magazine_Id = jobject.getInt("Magazine_Id");
        article.Rubricator_Id = jobject.getInt("Rubricator_Id");
        article.Id = jobject.getInt("Id");
        article.Title = jobject.getString("Title");
        article.Annotation = jobject.getString("Annotation");
        article.Annotation2 = jobject.getString("Annotation2");
        article.XmlContent = jobject.getString("XmlContent");
        article.GlobalAccess = jobject.getBoolean("GlobalAccess");
        article.Content = jobject.getString("Content");
        article.SortIndex = jobject.getInt("SortIndex");
        // The database lookup runs on every parse because the stored article is the image fallback
        // below, and a stored result is cast to ArticleView.
        DataModel model = EkioskContext.getDataBaseHelper().selectArticle(article.Id);
        ArticleView localArticle = null;
        if(model.Results != null && !model.Results.isEmpty()) {
            localArticle = (ArticleView) model.Results.get(0);
        }
        // Falls back to the image of the locally stored article when the response has none
        if(!jobject.isNull("AttributeList") && !TextUtils.isEmpty(jobject.getJSONObject("AttributeList").getString("ArticleMainImage"))) {
            article.setArticleMainImage(jobject.getJSONObject("AttributeList").getString("ArticleMainImage"));
        } else if(localArticle != null && !TextUtils.isEmpty(localArticle.getArticleMainImage())) {
            article.setArticleMainImage(localArticle.getArticleMainImage());
        }
        // Attachments, authors and polls are each optional. Absent or JSON-null keys leave the
        // lists empty, and entries are appended in response order.
        if(jobject.has("Attachments") && !jobject.isNull("Attachments")) {
            JSONArray attrs = jobject.getJSONArray("Attachments");
            for(int i = 0; i < attrs.length(); i++) {
                article.Attachments.add(AttachmentView.fromJSON(attrs.getJSONObject(i)));
            }
        }
        if(jobject.has("AuthorList") && !jobject.isNull("AuthorList")) {
            JSONArray attrs = jobject.getJSONArray("AuthorList");
            for(int i = 0; i < attrs.length(); i++) {
                article.getAuthorList().add(ArticleAuthor.fromJSON(attrs.getJSONObject(i)));
            }
        }

        if(jobject.has("PollOpinionList") && !jobject.isNull("PollOpinionList")) {
            JSONArray attrs = jobject.getJSONArray("PollOpinionList");
            for(int i = 0; i < attrs.length(); i++) {
                // This list can hold null entries, since ArticlePoll.fromJSON returns null for a
                // poll without options.
                article.getArticlePolls().add(ArticlePoll.fromJSON(attrs.getJSONObject(i)));
            }
        }
        return article;
    }

    public String getArticleMainImage() {
        return articleMainImage;
    }

    public void setArticleMainImage(String articleMainImage) {
        this.articleMainImage = articleMainImage;
    }

    public List<ArticleAuthor> getAuthorList() {
        return authorList;
    }

    public void setAuthorList(List<ArticleAuthor> authorList) {
        this.authorList = authorList;
    }

    public ArticleAuthor getFirstAuthor()
    {
        // Null when there are no authors, otherwise the first one in response order.
        if(authorList.isEmpty())
            return null;
        return authorList.get(0);
    }

    public List<ArticlePoll> getArticlePolls() {
        return articlePolls;
    }

    public void setArticlePolls(List<ArticlePoll> articlePolls) {
        this.articlePolls = articlePolls;
    }

    public boolean isRead() {
        return read;
    }

    public void setReadFromDb(boolean read) {
        this.read = read;
    }

    public void setRead() {
        // Writes the read mark to the database only. The in-memory read field stays unchanged
        // until setReadFromDb is called.
        EkioskContext.getDataBaseHelper().updateArticleIsRead(Id);
    }
}
