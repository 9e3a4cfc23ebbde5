/*
 * Checks NpdHelper against document 1003 of module 99 as ReplacementServer serves it. An anchor
 * lookup gives the document's name, its part count and the part holding the anchor, and that part
 * is then fetched. Error replies yield null, and checkForUpdates compares a stored revision date
 * with the served one and throws when no reply comes.
 */
package action_media.ekiosk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import action_media.ekiosk.model.npd.NpdDocument;
import action_media.ekiosk.model.npd.NpdDocumentInfoModel;
import action_media.ekiosk.model.npd.NpdDocumentPartModel;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServer;

/**
 * The NPD client reading the replies of the legal-documents service (the replacement server's, on
 * the documents of stubs/data/npd.json).
 */
@RunWith(RobolectricTestRunner.class)
public class NpdHelperTest {

    @Before
    public void startServer() {
        // Started before each test, so every helper call gets a reply unless a test stops the
        // server.
        ReplacementServer.start();
    }

    @Test
    public void readsADocumentAtAnEncodedAnchorAndItsPart() {
        NpdDocumentInfoModel info = NpdHelper.getNpdDocumentInfoModel(52, 99, 1003, "#st115");
        // The part number comes from the anchor lookup, so this fetches part 3, the one the anchor
        // falls in.
        NpdDocumentPartModel part = NpdHelper.getNpdDocumentPartByIdModel(99, 1003, info.AnchoredPart);

        assertEquals("Трудовой кодекс Российской Федерации (извлечение)", info.DocumentName);
        assertEquals(Integer.valueOf(3), info.Parts);
        assertEquals(Integer.valueOf(3), info.AnchoredPart);
        // The anchor is passed with a leading '#', but the content carries it as a plain element
        // id.
        assertTrue(part.Content.contains("<h4 id=\"st115\">"));
        assertTrue(part.DocExits);
    }

    @Test
    public void anErrorEnvelopeGivesNoModel() {
        // Asks for part 9 of a three-part document.
        assertNull(NpdHelper.getNpdDocumentPartByIdModel(99, 1003, 9));
        assertNull(NpdHelper.getNpdHyperLinkTargetModel("0f8fad5b-d9cb-469f-a165-70867728950e"));
    }

    @Test
    public void updateCheckComparesRevisionsAndFailsWithoutReply() throws IOException {
        NpdDocument stored = new NpdDocument();
        stored.setUid(1003);
        stored.setModuleId(99);
        stored.setRevisionDate("2024-09-01");
        assertFalse(NpdHelper.checkForUpdates(stored));
        stored.setRevisionDate("2024-03-01");
        assertTrue(NpdHelper.checkForUpdates(stored));

        ReplacementServer.stop();
        try {
            NpdHelper.checkForUpdates(stored);
            fail();
        } catch (IOException expected) {
        } finally {
            // Restarted in finally so the server runs again even when the expected exception never
            // comes.
            ReplacementServer.start();
        }
    }
}
