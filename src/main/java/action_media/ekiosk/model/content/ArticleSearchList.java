/*
 * Runs a paged article search for one press and keeps all loaded pages in one list. PageableModel
 * drives it: performPaging records the requested page and reuses performUpdate, which fetches that
 * page and replaces its slice of the list. saveElements and restoreElements do nothing, so results
 * are never persisted. getUpdatePeriod reports ten minutes, and the search query alone serves as
 * the identifier.
 */
package action_media.ekiosk.model.content;

import action_media.ekiosk.model.updatable.PageableModel;
import action_media.ekiosk.object.Const.ToastMessage;
import action_media.ekiosk.util.common.JsonUtils;
import action_media.ekiosk.util.common.NetUtils;
import action_media.ekiosk.view.ArticleSearchView;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ArticleSearchList extends PageableModel<ArticleSearchView> {

    /**
     * The placeholders are host, encoded query, press id, page number and page size, so page 2
     * gives range=2;10.
     */
    private static final String SEARCH_URL = "%s/?mobile/json/search/query=%s/press_id=%s/range=%s;%s/sortasc=SortIndex";


    private List<ArticleSearchView> searchViews = new ArrayList<>();
    private String searchQuery;
    private int pressId;
    private static final int PAGE_SIZE = 10;
    /**
     * Holds the 1-based number of the page last requested. performUpdate uses it in the URL and to
     * find where that page starts in searchViews.
     */
    private int nextPage = 1;


    public ArticleSearchList(String searchQuery, int pressId) {
        this.searchQuery = searchQuery;
        this.pressId = pressId;
    }

    @Override
    public List<ArticleSearchView> getItems() {
        return searchViews;
    }

    @Override
    public boolean hasMore() {
        // A full last page means more may follow. After page 1 with 10 results this is 10 >= 10,
        // true; with 7 results it is false.
        return searchViews.size() >= nextPage * PAGE_SIZE;
    }

    @Override
    protected ToastMessage performPaging(AsyncTask<Void, Void, ToastMessage> task, int nextPage) {
        this.nextPage = nextPage;
        return performUpdate();
    }

    @Override
    protected void saveElements() {

    }

    @Override
    protected void restoreElements() {

    }

    @Override
    protected long getUpdatePeriod() {
        return TimeUnit.MINUTES.toMillis(10);
    }

    @Override
    protected ToastMessage performUpdate() {
        try {
            // The query is URL-encoded as UTF-8 so that spaces and reserved characters survive in
            // the path.
            String searchResultJson = NetUtils.getJsonRowFromUrl(String.format(SEARCH_URL, "https://content.press.example", URLEncoder.encode(searchQuery, "UTF-8"), pressId, nextPage, PAGE_SIZE));
            Type resultType = new TypeToken<DataModel<ArticleSearchView>>() {
            }.getType();
            DataModel<ArticleSearchView> result = JsonUtils.jsonRowToModel(resultType, searchResultJson);
            if (result != null && result.Results != null) {
                // Results are appended. A refresh loads the current page again, so its earlier
                // copy is dropped first.
                searchViews.subList((nextPage - 1) * PAGE_SIZE, searchViews.size()).clear();
                searchViews.addAll(result.Results);
            }
            // Returning null signals success with no toast; any exception, network or parse,
            // becomes ToastMessage.AppError.
            return null;
        }
        catch (Exception e)
        {
            return ToastMessage.AppError;
        }
    }

    @Override
    protected String getUniqueIdentifier() {
        return searchQuery;
    }
}
