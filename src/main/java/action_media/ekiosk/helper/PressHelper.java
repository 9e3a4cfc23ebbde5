package action_media.ekiosk.helper;

import action_media.ekiosk.R;
import action_media.ekiosk.model.content.Press;
import action_media.ekiosk.model.content.PressCatalog;
import action_media.ekiosk.util.common.JsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The press catalogue that ships with the app (raw resource press_catalog): catalogs (rubrics)
 * and their presses. Read once, on first use, after EkioskContext has started.
 */
public enum PressHelper {
    INSTANCE;

    private List<PressCatalog> catalogs;
    private Map<Integer, PressCatalog> catalogMap;
    /** In catalogue order, catalog by catalog. */
    private Map<Integer, Press> pressMap;

    private synchronized void load() {
        if (catalogs != null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(JsonUtils.readRawJson(R.raw.press_catalog));
            List<PressCatalog> loadedCatalogs = new ArrayList<>();
            catalogMap = new HashMap<>();
            pressMap = new LinkedHashMap<>();
            for (int i = 0; i < array.length(); i++) {
                PressCatalog catalog = PressCatalog.fromJson(array.getJSONObject(i));
                loadedCatalogs.add(catalog);
                catalogMap.put(catalog.getCatalogId(), catalog);
                for (Press press : catalog.getPressList()) {
                    pressMap.put(press.getPressId(), press);
                }
            }
            catalogs = loadedCatalogs;
        } catch (IOException | JSONException e) {
            // The file ships with the app: a broken one is a build fault, not a state to live with.
            throw new IllegalStateException("Press catalogue unreadable", e);
        }
    }

    /** The shared list itself: the press list and the subscriptions screen sort it in place. */
    public List<PressCatalog> getCatalogs() {
        load();
        return catalogs;
    }

    public Map<Integer, PressCatalog> getCatalogMap() {
        load();
        return catalogMap;
    }

    public PressCatalog getCatalogById(int catalogId) {
        return getCatalogMap().get(catalogId);
    }

    /** All presses of all catalogs, in a new list. */
    public List<Press> getAllPressList() {
        load();
        return new ArrayList<>(pressMap.values());
    }

    /** Null for a press that is not in the catalogue. */
    public Press getPressById(int pressId) {
        load();
        return pressMap.get(pressId);
    }

    public static void sortPressAlphabetically(List<Press> presses) {
        Collections.sort(presses, new Comparator<Press>() {
            @Override
            public int compare(Press lhs, Press rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
    }

    public static void sortCatalogsAlphabetically(List<PressCatalog> catalogs) {
        Collections.sort(catalogs, new Comparator<PressCatalog>() {
            @Override
            public int compare(PressCatalog lhs, PressCatalog rhs) {
                return lhs.getCatalogName().compareTo(rhs.getCatalogName());
            }
        });
    }
}
