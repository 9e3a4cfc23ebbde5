/*
 * One rubric of the press catalog: its name, its id and the presses it lists. fromJson reads
 * rubric, rubricId and the press array, builds each Press with this catalog's id, and sorts the
 * list by name.
 */
package action_media.ekiosk.model.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PressCatalog {

    private String catalogName;
    private int catalogId;
    private List<Press> pressList;

    public PressCatalog() {
    }

    public String getCatalogName() {
        return catalogName;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public List<Press> getPressList() {
        return pressList;
    }

    public static PressCatalog fromJson(JSONObject catalogObject) throws JSONException {
        PressCatalog catalog = new PressCatalog();
        List<Press> pressList = new ArrayList<>();
        catalog.catalogName = catalogObject.getString("rubric");
        catalog.catalogId = catalogObject.getInt("rubricId");
        JSONArray array = catalogObject.getJSONArray("press");
        for (int i = 0; i < array.length(); i++) {
            pressList.add(Press.fromJson(array.getJSONObject(i), catalog.catalogId));
        }
        // String.compareTo compares character codes and is case-sensitive, so "Zeta" sorts before
        // "alpha".
        Collections.sort(pressList, new Comparator<Press>() {
                    @Override
                    public int compare(Press lhs, Press rhs) {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                });
        catalog.pressList = pressList;
        return catalog;
    }
}
