/*
 * Keeps the article info list for one magazine of a press, with one shared instance per press and
 * magazine pair. The constructor restores saved state and then the stored items from the database.
 * performUpdate downloads the list sorted by SortIndex and replaces items, and saveElements writes
 * the current items back. The UpdatableList base is told to refresh every fifteen minutes.
 */
package action_media.ekiosk.model.core;

import action_media.ekiosk.model.content.DataModel;
import action_media.ekiosk.model.updatable.UpdatableList;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.common.NetUtils;
import action_media.ekiosk.util.logging.Log;
import action_media.ekiosk.view.ArticleInfoView;

import android.app.AlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class MagazineArticlesList extends UpdatableList<ArticleInfoView> {

    /**
     * Searched linearly by getInstance; entries are never removed, so each pair keeps one instance
     * for the life of the process.
     */
    private static List<MagazineArticlesList> cachedLists = new LinkedList<>();

    /**
     * Synchronized so that concurrent calls for the same pair get one instance.
     */
    public static synchronized MagazineArticlesList getInstance(int pressId, int magazineId) {
        MagazineArticlesList magazineArticlesList = null;
        for(MagazineArticlesList mal : cachedLists) {
            if (mal.pressId == pressId && mal.magazineId == magazineId) {
                magazineArticlesList = mal;
                break;
            }
        }

        if (magazineArticlesList == null) {
            magazineArticlesList = new MagazineArticlesList(pressId, magazineId);
            cachedLists.add(magazineArticlesList);
        }

        return magazineArticlesList;
    }

    private String id;
    private int pressId;
    private int magazineId;
    private List<ArticleInfoView> items;

    private MagazineArticlesList(int pressId, int magazineId) {
        // Persistence key, e.g. "MagazineArticlesList-1-2"; it is set before restoreState, which
        // reads it through getUniqueIdentifier.
        this.id = getClass().getSimpleName() + "-" + pressId + "-" + magazineId;
        this.pressId = pressId;
        this.magazineId = magazineId;

        // Starts empty so that getItems works even when the database has nothing stored.
        items = new ArrayList<>();

        restoreState();
        restoreElements();
    }

    @Override
    protected String getUniqueIdentifier() {
        return id;
    }

    @Override
    public List<ArticleInfoView> getItems() {
        // Read-only view of the list held at call time; a later update swaps in a new list rather
        // than changing this one.
        return Collections.unmodifiableList(items);
    }

    @Override
    protected void restoreElements() {
        // The lookup uses the magazine id only.
        DataModel<ArticleInfoView> dataModel = EkioskContext.getDataBaseHelper().selectArticlesInfo(magazineId);
        if (dataModel != null && dataModel.Results != null) {
            items = new ArrayList<>(dataModel.Results);
        }
    }

    @Override
    protected void saveElements() {
        DataModel<ArticleInfoView> dataModel = new DataModel<>();
        dataModel.Results = items;
        EkioskContext.getDataBaseHelper().insertArticlesInfo(dataModel);
    }

    @Override
    protected Const.ToastMessage performUpdate() {
        String requestUrl = String.format("%1$s/?mobile/json/articlesinfo/press_id=%2$d/magazine_id=%3$d/sortasc=SortIndex",
                "https://press-data.example", pressId, magazineId);
        String response = NetUtils.getJsonRowFromUrl(requestUrl);
        try {
            List<ArticleInfoView> newItems = ArticleInfoView.fromRawJSON(response);
            if (newItems != null) {
                // Items are replaced only on a successful parse; a null result or a JSONException
                // leaves the old list and returns AppError.
                items = new ArrayList<>(newItems);
            } else {
                return Const.ToastMessage.AppError;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("Error while parsing!", e);
            return Const.ToastMessage.AppError;
        }
        // null signals success to the caller.
        return null;
    }

    @Override
    protected long getUpdatePeriod() {
        return AlarmManager.INTERVAL_FIFTEEN_MINUTES;
    }

}
