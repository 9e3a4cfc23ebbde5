/*
 * Keeps the mobile layout entries of one magazine, with one shared instance per press and magazine
 * pair, read from the database at construction and refreshed from the network. performUpdate
 * parses the response with Gson into a DataModel, drops entries that have neither an article nor
 * text, and replaces items. saveElements writes items back through insertMobileMagazine, and the
 * refresh period is fifteen minutes.
 */
package action_media.ekiosk.model.core;

import action_media.ekiosk.model.content.DataModel;
import action_media.ekiosk.model.updatable.UpdatableList;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.common.JsonUtils;
import action_media.ekiosk.util.common.NetUtils;
import action_media.ekiosk.view.MobileMagazineView;

import android.app.AlarmManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MagazineMobileArticlesList extends UpdatableList<MobileMagazineView> {

    /**
     * Searched linearly by getInstance; entries are never removed, so each pair keeps one
     * instance.
     */
    private static List<MagazineMobileArticlesList> cachedLists = new LinkedList<>();

    /**
     * Synchronized so that concurrent calls for the same pair can't create two instances.
     */
    public static synchronized MagazineMobileArticlesList getInstance(int pressId, int magazineId) {
        MagazineMobileArticlesList magazineMobileArticlesList = null;
        for(MagazineMobileArticlesList mal : cachedLists) {
            if (mal.pressId == pressId && mal.magazineId == magazineId) {
                magazineMobileArticlesList = mal;
                break;
            }
        }

        if (magazineMobileArticlesList == null) {
            magazineMobileArticlesList = new MagazineMobileArticlesList(pressId, magazineId);
            cachedLists.add(magazineMobileArticlesList);
        }

        return magazineMobileArticlesList;
    }

    private String id;
    private int pressId;
    private int magazineId;
    private List<MobileMagazineView> items;

    private MagazineMobileArticlesList(int pressId, int magazineId) {
        // Persistence key, e.g. "MagazineMobileArticlesList-1-2"; it must be set before
        // restoreState reads it.
        this.id = getClass().getSimpleName() + "-" + pressId + "-" + magazineId;
        this.pressId = pressId;
        this.magazineId = magazineId;

        // Empty default, kept when the database returns no results.
        items = new ArrayList<>();

        restoreState();
        restoreElements();
    }

    @Override
    protected String getUniqueIdentifier() {
        return id;
    }

    @Override
    public List<MobileMagazineView> getItems() {
        return Collections.unmodifiableList(items);
    }

    @Override
    protected void restoreElements() {
        // Unlike the article info list, this lookup uses both the press and the magazine id.
        DataModel<MobileMagazineView> dataModel = EkioskContext.getDataBaseHelper().selectMobileMagazine(pressId, magazineId);
        if (dataModel != null && dataModel.Results != null) {
            items = new ArrayList<>(dataModel.Results);
        }
    }

    @Override
    protected void saveElements() {
        DataModel<MobileMagazineView> dataModel = new DataModel<>();
        dataModel.Results = items;
        EkioskContext.getDataBaseHelper().insertMobileMagazine(dataModel);
    }

    /**
     * Returns a new list that keeps every entry unless its Article_Id is 0 and its Text is null or
     * empty; e.g. (0, "") is dropped, while (0, "Intro") and (5, "") are kept.
     */
    private List<MobileMagazineView> removeEmptyEntries(List<MobileMagazineView> entries) {
        List<MobileMagazineView> result = new ArrayList<>();
        for (MobileMagazineView e : entries) {
            if (e.Article_Id == 0 && TextUtils.isEmpty(e.Text)) {
                //skip
            } else {
                result.add(e);
            }
        }
        return result;
    }


    @Override
    protected Const.ToastMessage performUpdate() {
        String requestUrl = String.format("%1$s/?mobile/json/mobilemagazine/press_id=%2$d/magazine_id=%3$d",
                "https://press-data.example", pressId, magazineId);
        String response = NetUtils.getJsonRowFromUrl(requestUrl);

        // The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson can
        // build MobileMagazineView elements rather than untyped maps.
        Type dataModelType = new TypeToken<DataModel<MobileMagazineView>>(){}.getType();
        DataModel<MobileMagazineView> dataModel = JsonUtils.jsonRowToModel(dataModelType, response);

        // A null model or null Results, as from a failed download or parse, keeps the old items
        // and returns AppError.
        if (dataModel != null && dataModel.Results != null) {
            items = removeEmptyEntries(dataModel.Results);
        } else {
            return Const.ToastMessage.AppError;
        }

        return null;
    }

    @Override
    protected long getUpdatePeriod() {
        // Fifteen minutes between refreshes.
        return AlarmManager.INTERVAL_FIFTEEN_MINUTES;
    }
}
