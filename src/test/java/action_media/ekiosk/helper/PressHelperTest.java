package action_media.ekiosk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import action_media.ekiosk.model.content.Press;
import action_media.ekiosk.model.content.PressCatalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The press catalogue that ships with the app, as the press list and the drawer read it. */
@RunWith(RobolectricTestRunner.class)
public class PressHelperTest {

    @Test
    public void catalogueAsThePressListReadsIt() {
        List<PressCatalog> catalogs = PressHelper.INSTANCE.getCatalogs();
        List<String> names = new ArrayList<>();
        for (PressCatalog catalog : catalogs) {
            names.add(catalog.getCatalogId() + " " + catalog.getCatalogName() + " " + catalog.getPressList().size());
        }
        // In catalogue order: the press list screen sorts the shared list in place when the app has been started.
        Collections.sort(names);
        assertEquals("[1 Бухгалтерия и финансы 2, 2 Право и кадры 2, 3 Образование 1]", names.toString());

        Press press = PressHelper.INSTANCE.getPressById(320);
        assertEquals("Кадровый практикум", press.getName());
        assertEquals("www.kadry.example", press.getDomain());
        assertSame(PressHelper.INSTANCE.getCatalogById(2), PressHelper.INSTANCE.getCatalogMap().get(press.getCatalogId()));
        assertFalse(PressHelper.INSTANCE.getPressById(210).isSubscribable());
        assertEquals(5, PressHelper.INSTANCE.getAllPressList().size());
        // Id2Helper.isPressForMobile counts on null for a press outside the catalogue.
        assertNull(PressHelper.INSTANCE.getPressById(630));
    }

    @Test
    public void sortingTheSharedCatalogListReordersItForEveryReader() {
        List<PressCatalog> catalogs = PressHelper.INSTANCE.getCatalogs();
        PressHelper.sortCatalogsAlphabetically(catalogs);
        assertEquals("Бухгалтерия и финансы", PressHelper.INSTANCE.getCatalogs().get(0).getCatalogName());
        assertEquals("Образование", PressHelper.INSTANCE.getCatalogs().get(1).getCatalogName());

        List<Press> presses = PressHelper.INSTANCE.getAllPressList();
        PressHelper.sortPressAlphabetically(presses);
        assertEquals("Юридический обзор", presses.get(presses.size() - 1).getName());
    }
}
