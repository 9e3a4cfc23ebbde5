/*
 * Parses article summary records from JSON responses and can fetch one asynchronously by content
 * URL. fromRawJSON reads the "Results" array through fromJSON. getAsyncArticleInfo downloads a URL
 * off the main thread, parses it that way and hands the first record to a listener, or calls
 * onFail. fromUrl extracts the numeric article id from a URL, builds the service URL and starts
 * that task. The class also implements Article, reporting itself as a non-mobile article.
 */
package action_media.ekiosk.view;

import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.common.NetUtils;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleInfoView implements Article {
    public int Press_Id;
    public int Magazine_Id;
    public int Rubricator_Id;
    /**
     * Theme_Id, Version and articleAnchor are not set by fromJSON and keep their defaults there.
     */
    public Integer Theme_Id;
    public int Id;
    public String Title;
    public String Annotation;
    public String Annotation2;
    public long Version;
    public int SortIndex;
    public Boolean GlobalAccess;
    public String FirstBody;
    public String articleAnchor = null;
    private String articleImage;

    /**
     * Every key read with getInt, getString or getBoolean is required, so a missing one throws
     * JSONException. FirstBody is optional, and AttributeList is skipped when absent or JSON null,
     * but when present it must contain ArticleMainImage.
     */
    public static ArticleInfoView fromJSON(JSONObject rawObject) throws JSONException {
        ArticleInfoView article = new ArticleInfoView();
        article.Press_Id = rawObject.getInt("Press_Id");
        article.Magazine_Id = rawObject.getInt("Magazine_Id");
        article.Rubricator_Id = rawObject.getInt("Rubricator_Id");
        article.Id = rawObject.getInt("Id");
        article.Title = rawObject.getString("Title");
        article.Annotation = rawObject.getString("Annotation");
        article.Annotation2 = rawObject.getString("Annotation2");
        article.SortIndex = rawObject.getInt("SortIndex");
        article.GlobalAccess = rawObject.getBoolean("GlobalAccess");
        if(rawObject.has("FirstBody")) {
            article.FirstBody = rawObject.getString("FirstBody");
        }
        if(!rawObject.isNull("AttributeList")) {
            JSONObject attrList =  rawObject.getJSONObject("AttributeList");
            article.setArticleImage(attrList.getString("ArticleMainImage"));
        }
        return article;
    }
    public String getArticleImage() {
        return articleImage;
    }
    public void setArticleImage(String articleImage) {
        this.articleImage = articleImage;
    }
    public static List<ArticleInfoView> fromRawJSON(String json) throws JSONException {
        JSONObject rawObject = new JSONObject(json);
        JSONArray rawArray = rawObject.getJSONArray("Results");
        List<ArticleInfoView> infoList = new ArrayList<>();
        for (int i = 0; i < rawArray.length(); i++) {
            infoList.add(fromJSON(rawArray.getJSONObject(i)));
        }
        // An empty Results array returns null, not an empty list, and the async task relies on
        // that null check.
        return infoList.isEmpty() ? null : infoList;
    }

    public static boolean checkUrlIfArticle(String url) {
        // Tests only the last path segment, so ".../news/12345" and ".../news/12345/" both count,
        // since split drops trailing empty strings.
        return TextUtils.isDigitsOnly(getLastUrlPart(url));
    }

    private static String getLastUrlPart(String url) {
        String[] pathSplitted = url.split("/");
        return pathSplitted[pathSplitted.length - 1];
    }

    public static class getAsyncArticleInfo extends AsyncTask<String, Void, List<ArticleInfoView>> {
        ArticleInfoListener listener;

        public getAsyncArticleInfo(ArticleInfoListener infoListener) {
            listener = infoListener;
        }

        public interface ArticleInfoListener {
            void onArticleInfo(ArticleInfoView info);

            void onFail();
        }

        @Override
        protected List<ArticleInfoView> doInBackground(String... urls) {
            String url = urls[0];
            String raw = NetUtils.getJsonRowFromUrl(url);
            List<ArticleInfoView> articleInfoViews = null;
            try {
                articleInfoViews = fromRawJSON(raw);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return articleInfoViews;
        }

        @Override
        protected void onPostExecute(List<ArticleInfoView> articleInfos) {
            // Runs on the main thread, and only the first parsed record reaches the listener.
            if (articleInfos != null && !articleInfos.isEmpty()) {
                listener.onArticleInfo(articleInfos.get(0));
            } else
                listener.onFail();

        }
    }

    // Starts an async load of the article info; the result is delivered to the listener
    public static ArticleInfoView fromUrl(String contentUrl, int pressId, getAsyncArticleInfo.ArticleInfoListener listener) throws IllegalArgumentException {

        int articleId = 0;
        try {
            // Integer.valueOf rejects non-numeric or out-of-range segments, which surface as
            // IllegalArgumentException. For example, ".../article/123" gives 123.
            articleId = Integer.valueOf(getLastUrlPart(contentUrl));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException();
        }
        String url = String.format("%1$s/?mobile/json/article/id=%2$d/appid=%3$s/id2Token=%4$s/press_id=%5$d", "https://content.publisher.example", articleId, Const.appId, EkioskContext.getId2Token(), pressId);
        new getAsyncArticleInfo(listener).execute(url);
        // Always null, because the parsed info arrives only through listener.onArticleInfo or
        // onFail after the task completes.
        return null;
    }

    @Override
    public int getId() {
        return Id;
    }

    @Override
    public int getPressId() {
        return Press_Id;
    }

    @Override
    public int getRubricatorId() {
        return Rubricator_Id;
    }

    @Override
    public String getTitle() {
        return Title;
    }

    @Override
    public String getAnnotation() {
        return Annotation;
    }

    @Override
    public boolean isMobileArticle() {
        // Distinguishes this class from MobileMagazineView, which returns true.
        return false;
    }
}
