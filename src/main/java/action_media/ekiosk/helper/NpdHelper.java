package action_media.ekiosk.helper;

import action_media.ekiosk.model.npd.NpdAnchorsToPartsModel;
import action_media.ekiosk.model.npd.NpdDocument;
import action_media.ekiosk.model.npd.NpdDocumentInfoModel;
import action_media.ekiosk.model.npd.NpdDocumentPartModel;
import action_media.ekiosk.model.npd.NpdHyperLinkTargetModel;
import action_media.ekiosk.model.npd.NpdListNode;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.common.JsonUtils;
import action_media.ekiosk.util.common.NetUtils;
import action_media.ekiosk.util.logging.Log;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Client of the NPD (legal documents) service, and the updater of the documents kept in the NPD
 * database.
 * <p>
 * The service answers GET requests in the style of the content API,
 * {@code https://npd.kiosk.example/?mobile/json/<entity>/key=value/...}, with one JSON object
 * (Gson field names of the model.npd classes), or the content API's error envelope
 * {@code {"Error":{"Code":<int>,"Description":"..."}}}, which the client reads as no answer:
 * <ul>
 * <li>{@code hyperlink/guid=<GUID>}: the document a link GUID of an article points to,
 * NpdHyperLinkTargetModel {TargetExists, ModuleID, DocumentID, Anchor, DurationInMSec}.</li>
 * <li>{@code anchorstoparts/module_id=<int>/document_id=<int>}: NpdAnchorsToPartsModel
 * {AnchorToPartMap: {"<anchor, lower case, no #>": <1-based part>}}.</li>
 * <li>{@code documentinfo/press_id=<int>/module_id=<int>/document_id=<int>[/anchor=<anchor, URLEncoder-encoded
 * (a space as +)>]}: NpdDocumentInfoModel {DocumentName, Parts (count), DocExists, Numbers, Toc (the TOC
 * XML that NpdListNode.listFromXml reads), AnchoredPart (1-based part holding the anchor, 1
 * without one), Lobbies, Attributes}. press_id is the press whose article links to the document,
 * 0 from the NPD screens.</li>
 * <li>{@code documentpart/module_id=<int>/document_id=<int>/part=<1-based int>}:
 * NpdDocumentPartModel {Content (HTML of the part), DocExits}.</li>
 * <li>{@code document/module_id=<int>/document_id=<int>}: the document's current revision as an
 * NpdDocument {uid, moduleId, title, revisionDate}; a revisionDate other than the stored
 * Npd_Begin_Date text means the stored copy is out of date.</li>
 * </ul>
 * Module and document ids are the NPD database's Npd_Module_Id and Npd_Uid.
 */
public class NpdHelper {
    private static final String SERVICE_URL = "https://npd.kiosk.example";

    public interface NpdUpdateListener {
        void onStart();

        void onProgress(NpdDocument doc);

        void onUpdated();
    }

    public static NpdHyperLinkTargetModel getNpdHyperLinkTargetModel(String guid) {
        try {
            return request(String.format("%1$s/?mobile/json/hyperlink/guid=%2$s", SERVICE_URL, URLEncoder.encode(guid, "UTF-8")),
                    NpdHyperLinkTargetModel.class);
        } catch (IOException e) {
            return null;
        }
    }

    public static NpdAnchorsToPartsModel getNpdAnchorsToPartsModel(Integer moduleId, Integer documentId) {
        return request(String.format("%1$s/?mobile/json/anchorstoparts/module_id=%2$d/document_id=%3$d", SERVICE_URL, moduleId, documentId),
                NpdAnchorsToPartsModel.class);
    }

    public static NpdDocumentInfoModel getNpdDocumentInfoModel(int pressId, Integer moduleId, Integer documentId, String anchor) {
        String url = String.format("%1$s/?mobile/json/documentinfo/press_id=%2$d/module_id=%3$d/document_id=%4$d", SERVICE_URL, pressId, moduleId, documentId);
        try {
            return request(anchor == null ? url : url + "/anchor=" + URLEncoder.encode(anchor, "UTF-8"), NpdDocumentInfoModel.class);
        } catch (IOException e) {
            return null;
        }
    }

    /** part is 1-based. */
    public static NpdDocumentPartModel getNpdDocumentPartByIdModel(Integer moduleId, Integer documentId, Integer part) {
        return request(String.format("%1$s/?mobile/json/documentpart/module_id=%2$d/document_id=%3$d/part=%4$d", SERVICE_URL, moduleId, documentId, part),
                NpdDocumentPartModel.class);
    }

    /**
     * Whether the service holds a newer revision of the stored document.
     *
     * @throws IOException when the service does not answer, so that the whole check fails
     */
    public static boolean checkForUpdates(NpdDocument document) throws IOException {
        String url = documentUrl(document);
        String reply = NetUtils.getJsonRowFromUrl(url);
        if (reply == null) {
            throw new IOException("No answer from " + url);
        }
        NpdDocument current = JsonUtils.jsonRowToModel(NpdDocument.class, reply);
        return current != null && current.getRevisionDate() != null && !current.getRevisionDate().equals(document.getRevisionDate());
    }

    private static String documentUrl(NpdDocument document) {
        return String.format("%1$s/?mobile/json/document/module_id=%2$d/document_id=%3$d", SERVICE_URL, document.getModuleId(), document.getUid());
    }

    /** The model of the answer; null when there is none, it is an error, or it does not parse. */
    private static <T> T request(String url, Class<T> modelClass) {
        try {
            String reply = NetUtils.getJsonRowFromUrl(url);
            if (reply != null && ContentHelper.GetContentErrorCode(reply) == null) {
                return JsonUtils.jsonRowToModel(modelClass, reply);
            }
        } catch (Exception e) {
            Log.e("NPD request failed: " + url, e);
        }
        return null;
    }

    /**
     * Downloads the given documents anew: for each, its table of contents and its current
     * revision go into the NPD database, and it is no longer marked for update. A document the
     * service does not give stays marked for the next try. Listeners are told on the UI thread.
     */
    public static class UpdateNpdDocumentAsync extends AsyncTask<NpdDocument, NpdDocument, Void> {
        private final List<NpdUpdateListener> listeners;

        public UpdateNpdDocumentAsync(List<NpdUpdateListener> listeners) {
            this.listeners = listeners;
        }

        @Override
        protected void onPreExecute() {
            for (NpdUpdateListener listener : listeners) {
                listener.onStart();
            }
        }

        @Override
        protected Void doInBackground(NpdDocument... documents) {
            for (NpdDocument document : documents) {
                if (isCancelled()) {
                    break;
                }
                NpdDocument current = request(documentUrl(document), NpdDocument.class);
                NpdDocumentInfoModel info = getNpdDocumentInfoModel(0, (int) document.getModuleId(), (int) document.getUid(), null);
                if (current == null || info == null || info.Toc == null) {
                    continue;
                }
                try {
                    EkioskContext.getNpdDatabaseHelper().insertNpdDocumentList(NpdListNode.listFromXml(info.Toc), document.getUid());
                } catch (XmlPullParserException | IOException e) {
                    Log.e("NPD table of contents unreadable: " + document.getUid(), e);
                    continue;
                }
                document.setRevisionDate(current.getRevisionDate());
                document.setNeedsUpdate(false);
                EkioskContext.getNpdDatabaseHelper().insertNpdDocument(document);
                publishProgress(document);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(NpdDocument... documents) {
            for (NpdUpdateListener listener : listeners) {
                listener.onProgress(documents[0]);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            for (NpdUpdateListener listener : listeners) {
                listener.onUpdated();
            }
        }
    }
}
