package action_media.ekiosk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import action_media.ekiosk.model.npd.NpdDocument;
import action_media.ekiosk.model.npd.NpdDocumentInfoModel;
import action_media.ekiosk.model.npd.NpdDocumentPartModel;
import action_media.ekiosk.model.npd.NpdCatalog;
import action_media.ekiosk.object.EkioskContext;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The NPD client reading the service's replies, served here by a small server of the test's own
 * on 127.0.0.1 (path and query as requested → reply).
 */
@RunWith(RobolectricTestRunner.class)
public class NpdHelperTest {
    private final Map<String, String> replies = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    private String defaultServiceUrl;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String request = exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery();
                requests.add(request);
                String reply = replies.get(request);
                byte[] body = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        defaultServiceUrl = NpdHelper.serviceUrl;
        NpdHelper.serviceUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        NpdHelper.serviceUrl = defaultServiceUrl;
        server.stop(0);
    }

    @Test
    public void readsADocumentAndAPart() {
        replies.put("/?mobile/json/documentinfo/press_id=52/module_id=99/document_id=1001/anchor=st+12",
                "{\"DocumentName\":\"Трудовой кодекс\",\"Parts\":3,\"DocExists\":true,\"AnchoredPart\":2,"
                        + "\"Toc\":\"<TOC><totalElements>0</totalElements></TOC>\"}");
        replies.put("/?mobile/json/documentpart/module_id=99/document_id=1001/part=2",
                "{\"Content\":\"<p id=\\\"st12\\\">Статья 12</p>\",\"DocExits\":true}");

        NpdDocumentInfoModel info = NpdHelper.getNpdDocumentInfoModel(52, 99, 1001, "st 12");
        NpdDocumentPartModel part = NpdHelper.getNpdDocumentPartByIdModel(99, 1001, info.AnchoredPart);

        assertEquals("Трудовой кодекс", info.DocumentName);
        assertEquals(Integer.valueOf(3), info.Parts);
        assertEquals("<p id=\"st12\">Статья 12</p>", part.Content);
        assertTrue(part.DocExits);
    }

    @Test
    public void anErrorEnvelopeOrNoReplyGivesNoModel() {
        replies.put("/?mobile/json/documentpart/module_id=99/document_id=1001/part=9",
                "{\"Error\":{\"Code\":404,\"Description\":\"no such part\"}}");

        assertNull(NpdHelper.getNpdDocumentPartByIdModel(99, 1001, 9));
        assertNull(NpdHelper.getNpdHyperLinkTargetModel("0f8fad5b-d9cb-469f-a165-70867728950e"));
        assertEquals("/?mobile/json/hyperlink/guid=0f8fad5b-d9cb-469f-a165-70867728950e", requests.get(1));
    }

    @Test
    public void updateCheckComparesRevisionsAndFailsWithoutReply() throws IOException {
        replies.put("/?mobile/json/document/module_id=99/document_id=1001",
                "{\"uid\":1001,\"moduleId\":99,\"title\":\"Трудовой кодекс\",\"revisionDate\":\"2024-05-01\"}");
        NpdDocument stored = new NpdDocument();
        stored.setUid(1001);
        stored.setModuleId(99);
        stored.setRevisionDate("2024-05-01");
        assertFalse(NpdHelper.checkForUpdates(stored));
        stored.setRevisionDate("2023-01-01");
        assertTrue(NpdHelper.checkForUpdates(stored));

        stored.setUid(1002);
        try {
            NpdHelper.checkForUpdates(stored);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void pendingDocumentsAreDownloadedIntoTheNpdDatabase() throws InterruptedException {
        NpdDatabaseHelper npdDatabase = EkioskContext.getNpdDatabaseHelper();
        // The prebuilt database's tables, in case the test runs without it.
        SQLiteDatabase db = npdDatabase.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS Npd_Docs (Npd_Uid INTEGER PRIMARY KEY, Npd_Title TEXT, Npd_Begin_Date TEXT,"
                + " Npd_Module_Id INTEGER DEFAULT 0, Npd_Parent_Uid INTEGER, NeedsUpdate INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Npd_List (Title TEXT, Anchor TEXT, Parent INTEGER, Type TEXT, Special_Num TEXT, Structure_Id INTEGER)");
        NpdDocument stored = new NpdDocument();
        stored.setUid(990001);
        stored.setModuleId(99);
        stored.setTitle("Трудовой кодекс");
        stored.setRevisionDate("2023-01-01");
        stored.setNeedsUpdate(true);
        npdDatabase.insertNpdDocument(stored);
        replies.put("/?mobile/json/document/module_id=99/document_id=990001",
                "{\"uid\":990001,\"moduleId\":99,\"title\":\"Трудовой кодекс\",\"revisionDate\":\"2024-05-01\"}");
        replies.put("/?mobile/json/documentinfo/press_id=0/module_id=99/document_id=990001",
                "{\"DocumentName\":\"Трудовой кодекс\",\"Parts\":1,\"AnchoredPart\":1,\"Toc\":\"<TOC><totalElements>2</totalElements>"
                        + "<heading type='chapter' specialNumbering='1' anchor='g1' structId='1'>Общие положения</heading>"
                        + "<heading type='article' specialNumbering='1' anchor='st1' structId='2'>Цели</heading></TOC>\"}");
        final int[] updates = {0};
        NpdCatalog catalog = NpdCatalog.getInstance();
        catalog.addDocumentUpdateListener(new NpdHelper.NpdUpdateListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(NpdDocument doc) {
            }

            @Override
            public void onUpdated() {
                updates[0]++;
            }
        });

        catalog.updatePendingDocuments();
        long end = System.currentTimeMillis() + 20000;
        while (updates[0] == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertEquals(1, updates[0]);
        assertEquals("2024-05-01", npdDatabase.getNpdDocumentByUid(990001).getRevisionDate());
        assertTrue(npdDatabase.getNpdDocumentsForUpdate().isEmpty());
        assertEquals("Статья 1", npdDatabase.getNpdListByDocumentId(990001).get(1).getFormattedName());
    }
}
