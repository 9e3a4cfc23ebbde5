/*
 * Finds NPD documents that need updating and drives their download. performUpdate walks the rubric
 * tree from the database root, asks NpdHelper about each document, and queues the ones that need
 * work in docsToUpdate, which is also seeded from and saved to the database.
 * updatePendingDocuments hands the queue to NpdHelper.UpdateNpdDocumentAsync. The catalog,
 * registered as the first listener, collects progress in updatedDocs and clears both lists when
 * the task reports completion.
 */
package action_media.ekiosk.model.npd;

import action_media.ekiosk.R;
import action_media.ekiosk.helper.NpdHelper;
import action_media.ekiosk.model.updatable.UpdatableList;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;

import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NpdCatalog extends UpdatableList<NpdDocument> implements NpdHelper.NpdUpdateListener {

    private static final String TAG = "NpdCatalog";
    /**
     * Shared instance created lazily; getInstance is synchronized so that concurrent first calls
     * create only one.
     */
    private static NpdCatalog cachedCatalog;
    /**
     * Pending documents; getItems exposes this same list, and updatePendingDocuments sends a
     * snapshot array of it to the task.
     */
    private List<NpdDocument> docsToUpdate = new ArrayList<>();
    /**
     * Only postponeUpdate sets this and nothing in this class clears it, so once it is set,
     * hasUpdates() stays false for this instance.
     */
    private boolean postponed = false;
    /**
     * Null until onStart runs, so getUpdatedDocs returns null before the first update task starts.
     */
    private List<NpdDocument> updatedDocs;
    /**
     * Assigned only by updatePendingDocuments, so cancelDocumentsUpdate must be called after an
     * update has been started.
     */
    private NpdHelper.UpdateNpdDocumentAsync updateNpdDocumentAsync;

    /**
     * Listeners handed to each update task; the constructor adds the catalog itself first.
     */
    private List<NpdHelper.NpdUpdateListener> docUpdateListeners = new ArrayList<>();

    public static synchronized NpdCatalog getInstance() {
        if (null == cachedCatalog) {
            cachedCatalog = new NpdCatalog();
        }
        return cachedCatalog;
    }

    /**
     * Restores the base state, then loads the documents the database already flags for update, so
     * the queue picks up documents that were flagged earlier.
     */
    public NpdCatalog() {
        docUpdateListeners.add(this);
        restoreState();
        restoreElements();
    }

    /**
     * Reports one day, 24 × 60 × 60 × 1000 = 86,400,000 ms, as the update period.
     */
    @Override
    protected long getUpdatePeriod() {
        return TimeUnit.DAYS.toMillis(1);
    }

    @Override
    protected Const.ToastMessage performUpdate() {
        // Returns null on success and AppError when the tree walk throws IOException; documents
        // queued before the failure stay queued.
        try {

            NpdRubric rootRubric = EkioskContext.getNpdDatabaseHelper().getRootNpdRubric();
            // The root is given 0 as its parent uid.
            forEachNode(rootRubric, 0l);
            return null;

        } catch (IOException e) {
            return Const.ToastMessage.AppError;
        }
    }

    /**
     * Checks documents, walks rubrics depth-first with their own uid as parentUid, and ignores any
     * other node kind.
     */
    private void forEachNode(NpdNode n, long parentUid) throws IOException {
        if (n instanceof NpdDocument) {
            NpdDocument doc = ((NpdDocument) n);
            boolean updateNeeded = NpdHelper.checkForUpdates(doc);
            Log.d(TAG, "Document: \"" + doc.getTitle() + "\" needs update - " + updateNeeded);
            if (updateNeeded) {
                // The flag is set on the object even when the document turns out to be queued
                // already.
                doc.setNeedsUpdate(true);
                // Queued once: an earlier check or the database may have queued it already.
                for (NpdDocument pending : docsToUpdate) {
                    if (pending.getUid() == doc.getUid()) {
                        return;
                    }
                }
                docsToUpdate.add(doc);
            }
        }
        // recurse
        else if (n instanceof NpdRubric) {
            // getChildren is called only on rubrics, because a document returns null.
            for (NpdNode c : n.getChildren()) {
                forEachNode(c, ((NpdRubric) n).getUid());
            }
        }
    }

    @Override
    protected String getUniqueIdentifier() {
        return getClass().getSimpleName();
    }

    /**
     * Returns the live queue, so callers see later additions and the clear in onUpdated.
     */
    @Override
    public List<NpdDocument> getItems() {
        return docsToUpdate;
    }

    @Override
    protected void restoreElements() {
        docsToUpdate.addAll(EkioskContext.getNpdDatabaseHelper().getNpdDocumentsForUpdate());
    }

    @Override
    protected void saveElements() {
        // Writes each pending document through insertNpdDocument; restoreElements later reads
        // flagged ones back through getNpdDocumentsForUpdate.
        for (NpdDocument document : docsToUpdate) {
            EkioskContext.getNpdDatabaseHelper().insertNpdDocument(document);
        }
    }


    /**
     * With includePostponed true the postpone flag is ignored; for example, two queued documents
     * after postponeUpdate give true here but false from hasUpdates().
     */
    public boolean hasUpdates(boolean includePostponed) {
        if (includePostponed) {
            return !docsToUpdate.isEmpty();
        }
        return !postponed && !docsToUpdate.isEmpty();
    }

    public boolean hasUpdates() {
        return hasUpdates(false);
    }

    public void postponeUpdate() {
        postponed = true;
    }

    /**
     * Each call starts a new task over a snapshot array, so documents queued afterwards are not
     * part of this run.
     */
    public void updatePendingDocuments() {
        updateNpdDocumentAsync = new NpdHelper.UpdateNpdDocumentAsync(docUpdateListeners);
        updateNpdDocumentAsync.execute(docsToUpdate.toArray(new NpdDocument[docsToUpdate.size()]));
    }

    public void cancelDocumentsUpdate() {
        // cancel(true) lets AsyncTask interrupt the worker thread if it is running.
        updateNpdDocumentAsync.cancel(true);
    }

    public void addDocumentUpdateListener(NpdHelper.NpdUpdateListener updateListener) {
        docUpdateListeners.add(updateListener);
    }

    public void removeDocumentUpdateListener(NpdHelper.NpdUpdateListener updateListener) {
        docUpdateListeners.remove(updateListener);
    }

    /**
     * A new run replaces the collected list with a fresh one.
     */
    @Override
    public void onStart() {
        updatedDocs = new ArrayList<>();
    }

    /**
     * Completed documents accumulate here in the order the task reports them.
     */
    @Override
    public void onProgress(NpdDocument doc) {
        updatedDocs.add(doc);
    }

    @Override
    public void onUpdated() {
        // Clearing both lists empties the queue, so hasUpdates is false afterwards and
        // getUpdatedDocs returns an empty list.
        Toast.makeText(EkioskContext.getContext(), R.string.msg_doc_update_success, Toast.LENGTH_SHORT).show();
        docsToUpdate.clear();
        updatedDocs.clear();
    }

    public List<NpdDocument> getUpdatedDocs() {
        return updatedDocs;
    }
}
