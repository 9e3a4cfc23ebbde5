/*
 * Parses the magazines reply through JsonUtils into DataModel<MagazineView>. It checks the issue
 * fields and the composed full name with and without a month, and that a reparsed list locates an
 * earlier issue by its id.
 */
package action_media.ekiosk.model.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import action_media.ekiosk.object.Const;
import action_media.ekiosk.util.common.JsonUtils;
import action_media.ekiosk.view.MagazineView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The content service's magazines reply read into issues, as the issue list reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazinesReplyTest {
    /**
     * The TypeToken keeps the generic element type, which a plain class literal would lose to
     * erasure, so Results holds MagazineView objects.
     */
    private static final Type TYPE = new TypeToken<DataModel<MagazineView>>() {}.getType();

    private static List<MagazineView> parse(String results) {
        // Wraps the given issue objects in a Results array, as the reply carries them.
        DataModel<MagazineView> model = JsonUtils.jsonRowToModel(TYPE, "{\"Results\":[" + results + "]}");
        return model.Results;
    }

    @Test
    public void issuesAreReadFromTheReplyAndMatchedById() {
        List<MagazineView> issues = parse("{\"Id\":7002,\"Press_Id\":52,\"Number\":\"5\",\"Date\":\"2015-03-01T00:00:00\","
                + "\"Name\":\"Главбух\",\"MonthFrom\":3,\"MonthTo\":3,\"GlobalAccess\":false,\"CoverImage\":\"c/7002.png\"},"
                + "{\"Id\":7001,\"Press_Id\":52,\"Number\":4,\"Date\":\"2015-02-01T00:00:00\",\"MonthFrom\":null,\"GlobalAccess\":true}");

        MagazineView newest = issues.get(0);
        assertEquals(52, newest.getPressId());
        assertEquals("Главбух", newest.getName());
        assertEquals("c/7002.png", newest.getCoverImage());
        // MonthFrom 3 picks Const.months[2], because the array is indexed from zero.
        assertEquals("№5, " + Const.months[2] + " 2015", newest.getFullName());
        assertFalse(newest.isGlobalAccess());
        assertTrue(issues.get(1).isGlobalAccess());
        // With MonthFrom null, the month is left out of the name.
        assertEquals("№4, 2015", issues.get(1).getFullName());
        // The list is refreshed: the issue on screen is found again among the new objects
        assertEquals(1, parse("{\"Id\":7003},{\"Id\":7002}").indexOf(newest));
    }
}
