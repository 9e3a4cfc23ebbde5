/*
 * Keeps the list of magazines for one press, with one shared instance per press id. The list is
 * loaded from the database at construction and replaced by performUpdate with the server list
 * sorted by date, newest first. saveElements writes items back, getMagazine finds an entry by id,
 * and the refresh period is fifteen minutes.
 */
package action_media.ekiosk.model.core;

import action_media.ekiosk.model.content.DataModel;
import action_media.ekiosk.model.updatable.UpdatableList;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.common.JsonUtils;
import action_media.ekiosk.util.common.NetUtils;
import action_media.ekiosk.view.MagazineView;

import android.app.AlarmManager;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MagazinesList extends UpdatableList<MagazineView> {

    /**
     * Keyed by press id; entries are never removed, so each press keeps one instance.
     */
    private static HashMap<Integer, MagazinesList> cachedLists = new HashMap<>();

    /**
     * Synchronized so that concurrent calls for the same press get one instance.
     */
    public static synchronized MagazinesList getInstance(int pressId) {
        MagazinesList magazinesList = cachedLists.get(pressId);

        if (magazinesList == null) {
            magazinesList = new MagazinesList(pressId);
            cachedLists.put(pressId, magazinesList);
        }

        return magazinesList;
    }

    private String id;
    private int pressId;
    private List<MagazineView> items;

    private MagazinesList(int pressId) {
        // Persistence key, e.g. "MagazinesList-3"; it is set before restoreState, which reads it.
        this.id = getClass().getSimpleName() + "-" + pressId;
        this.pressId = pressId;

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
    protected void restoreElements() {
        DataModel<MagazineView> dataModel = EkioskContext.getDataBaseHelper().selectMagazineList(pressId, null, false);
        if (dataModel != null && dataModel.Results != null) {
            items = new ArrayList<>(dataModel.Results);
        }
    }

    @Override
    protected void saveElements() {
        EkioskContext.getDataBaseHelper().insertMagazineList(items);
    }

    @Override
    public List<MagazineView> getItems() {
        // Read-only view; an update swaps in a new list rather than changing this one.
        return Collections.unmodifiableList(items);
    }

    /**
     * Linear scan of the current items; returns the first match, or null when no magazine has that
     * id.
     */
    public MagazineView getMagazine(int id) {
        for (MagazineView magazine : items) {
            if (magazine.getId() == id) {
                return magazine;
            }
        }
        return null;
    }

    @Override
    protected Const.ToastMessage performUpdate() {
        String requestUrl = String.format("%1$s/?mobile/json/magazines/press_id=%2$d/sortdesc=date/range=%3$d;100",
                "https://press-data.example", pressId, 1);
        String response = NetUtils.getJsonRowFromUrl(requestUrl);

        Type dataModelType = new TypeToken<DataModel<MagazineView>>(){}.getType();
        DataModel<MagazineView> dataModel = JsonUtils.jsonRowToModel(dataModelType, response);

        // On a null model or null Results the old items stay and AppError is returned; otherwise
        // the list is replaced whole.
        if (dataModel != null && dataModel.Results != null) {
            items = new ArrayList<>(dataModel.Results);
        } else {
            return Const.ToastMessage.AppError;
        }

        return null;
    }

    @Override
    protected long getUpdatePeriod() {
        return AlarmManager.INTERVAL_FIFTEEN_MINUTES;
    }

}
