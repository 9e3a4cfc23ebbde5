/*
 * Holds one article's body, with one shared instance per press, magazine and article id triple,
 * loaded first from the local database and then refreshed from the network. getInstance hands out
 * the cached instance, and its constructor restores saved state and reads the stored article.
 * performUpdate then fetches fresh JSON; when the server reports access denied it leaves state
 * alone, and otherwise it stores the parsed article together with an MD5 hash of its content. The
 * UpdatableModel base is given a refresh period of one day.
 */
package action_media.ekiosk.model.core;

import action_media.ekiosk.model.content.DataModel;
import action_media.ekiosk.model.updatable.UpdatableModel;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.common.NetUtils;
import action_media.ekiosk.util.common.SecureUtils;
import action_media.ekiosk.util.common.TextUtils;
import action_media.ekiosk.util.logging.Log;
import action_media.ekiosk.view.ArticleView;

import android.app.AlarmManager;

import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleContent extends UpdatableModel {

    /**
     * Value key for the cache: equals and hashCode use all three ids, so separately built
     * identifiers with the same numbers find the same entry.
     */
    public static class ArticleIdentifier {
        private int pressId;
        private int magazineId;
        private int articleId;

        public ArticleIdentifier(int pressId, int magazineId, int articleId) {
            this.pressId = pressId;
            this.magazineId = magazineId;
            this.articleId = articleId;
        }

        public int getPressId() {
            return pressId;
        }

        public int getMagazineId() {
            return magazineId;
        }

        public int getArticleId() {
            return articleId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ArticleIdentifier that = (ArticleIdentifier) o;

            if (pressId != that.pressId) return false;
            if (magazineId != that.magazineId) return false;
            return articleId == that.articleId;

        }

        @Override
        public int hashCode() {
            // Standard 31-multiplier combination; for example (1, 2, 3) gives 1*31+2 = 33, then
            // 33*31+3 = 1026.
            int result = pressId;
            result = 31 * result + magazineId;
            result = 31 * result + articleId;
            return result;
        }
    }

    /**
     * Keys are held weakly, so an entry can disappear once no strong reference to its identifier
     * remains, and getInstance then builds a fresh instance.
     */
    private static WeakHashMap<ArticleIdentifier, ArticleContent> cache = new WeakHashMap<>();

    /**
     * Synchronized so that two threads asking for the same identifier can't both miss and create
     * separate instances.
     */
    public static synchronized ArticleContent getInstance(ArticleIdentifier articleIdentifier) {
        ArticleContent articleContent = cache.get(articleIdentifier);

        if (articleContent == null) {
            articleContent = new ArticleContent(articleIdentifier);
            cache.put(articleIdentifier, articleContent);
        }

        return articleContent;
    }

    private String id;
    private ArticleIdentifier articleIdentifier;
    private ArticleView article;

    private ArticleContent(ArticleIdentifier articleIdentifier) {
        // Builds the persistence key from the class name and ids, e.g. "ArticleContent-1-2-3"; it
        // is set before restoreState, which reads it through getUniqueIdentifier.
        this.id = getClass().getSimpleName() + "-" + articleIdentifier.getPressId() + "-"
                + articleIdentifier.getMagazineId() + "-" + articleIdentifier.getArticleId();
        this.articleIdentifier = articleIdentifier;
        restoreState();

        // The lookup uses only the article id, and the stored row is taken only when exactly one
        // matches; otherwise article stays null until an update.
        DataModel<ArticleView> dataModel = EkioskContext.getDataBaseHelper().selectArticle(articleIdentifier.getArticleId());
        if (dataModel != null && dataModel.Results != null && dataModel.Results.size() == 1) {
            article = dataModel.Results.get(0);
        }
    }

    @Override
    protected String getUniqueIdentifier() {
        return id;
    }

    @Override
    public boolean hasData() {
        // True when an article is present and either has content or has been updated at least once
        // (a nonzero last-updated time).
        return (article != null && article.Content != null) || (article != null && getLastUpdated() != 0);
    }

    public ArticleView getArticle() {
        return article;
    }

    public boolean hasPolls() {
        return article != null && !article.getArticlePolls().isEmpty();
    }

    /**
     * Returns true only for a body carrying an Error object with code 400 and the access-denied
     * description, matched ignoring case; a null body, other errors or unparsable JSON all give
     * false.
     */
    private boolean requestRequiresPurchase(NetUtils.JsonResponse jsonResponse) {
        if (jsonResponse.getResponseString() != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse.getResponseString());
                if (jsonObject.has("Error")) {
                    JSONObject errorJson = jsonObject.getJSONObject("Error");
                    int errorCode = errorJson.getInt("Code");
                    String errorDescr = errorJson.getString("Description");

                    if (errorCode == 400
                            && errorDescr.equalsIgnoreCase("Доступ к контенту запрещен")) {
                        return true;
                    }
                }
            } catch (JSONException e) {
            }
        }
        return false;
    }

    @Override
    protected Const.ToastMessage performUpdate() {
        String requestUrl = TextUtils.getArticleContentServiceLink(articleIdentifier.getPressId(), articleIdentifier.getArticleId());

        // When offline, nothing is fetched and null is returned, the same as success, so the
        // current article stays as it is.
        if (EkioskContext.isOnline) {
            NetUtils.JsonResponse jsonResponse = NetUtils.getJsonFromUrl(new NetUtils.JsonRequest(requestUrl));

            // Denied content also ends in null, which keeps any previously stored article.
            if (requestRequiresPurchase(jsonResponse)) {
                // access to the content is denied: keep the current state
            } else {
                try {
                    ArticleView newArticle = ArticleView.fromJSON(new JSONObject(jsonResponse.getResponseString()));
                    if (newArticle != null) {
                        article = newArticle;
                        // The hash is computed from the new content before the row is written, so
                        // the database copy carries it.
                        article.Hash = SecureUtils.GetMd5Hash(article.Content);
                        EkioskContext.getDataBaseHelper().insertArticle(article);
                    } else {
                        // A null parser result, or any exception while parsing, yields AppError
                        // and leaves article unchanged.
                        return Const.ToastMessage.AppError;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Failed to parse Article View Json object");
                    return Const.ToastMessage.AppError;
                }
            }
        }

        return null;
    }

    @Override
    protected long getUpdatePeriod() {
        // One day between refreshes.
        return AlarmManager.INTERVAL_DAY;
    }
}
