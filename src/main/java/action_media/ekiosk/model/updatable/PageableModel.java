package action_media.ekiosk.model.updatable;

import action_media.ekiosk.object.Const;
import action_media.ekiosk.util.logging.Log;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Updatable list that loads further pages in the background. update() loads the first page;
 * loadNextPage() appends the next one through the subclass's performPaging, and reports to
 * paging listeners that are held weakly, so an adapter may register without ever unregistering.
 */
public abstract class PageableModel<T> extends UpdatableList<T> {

    /** Paging callbacks, made on the main thread. */
    public interface PageableListener {
        void pagingStarted(PageableModel pageableModel);

        /** message is null on success. */
        void pageLoaded(PageableModel pageableModel, boolean success, Const.ToastMessage message);
    }

    /**
     * Listeners held by weak references; cleared ones are dropped as they are met.
     */
    public static class WeakListenerList<L> {
        private final List<WeakReference<L>> references = new CopyOnWriteArrayList<>();

        /** Adding a listener that is already held changes nothing. */
        public void addWeakListener(L listener) {
            for (WeakReference<L> reference : references) {
                if (reference.get() == listener) {
                    return;
                }
            }
            references.add(new WeakReference<>(listener));
        }

        /** The listeners still alive, as a copy that callbacks may not disturb. */
        private List<L> alive() {
            List<L> listeners = new ArrayList<>();
            for (WeakReference<L> reference : references) {
                L listener = reference.get();
                if (listener == null) {
                    references.remove(reference);
                } else {
                    listeners.add(listener);
                }
            }
            return listeners;
        }
    }

    private final WeakListenerList<PageableListener> pageableListeners = new WeakListenerList<>();

    /** The first page is the one update() loads. */
    private int currentPage = 1;

    private boolean pagingInProgress;

    protected PageableModel() {
        super();
    }

    public WeakListenerList<PageableListener> getPageableListeners() {
        return pageableListeners;
    }

    public boolean isPagingInProgress() {
        return pagingInProgress;
    }

    /** Whether another page may exist. */
    public abstract boolean hasMore();

    /**
     * Loads page number nextPage on the background thread of task and appends it to the items.
     *
     * @return null on success, otherwise the message to show
     */
    protected abstract Const.ToastMessage performPaging(AsyncTask<Void, Void, Const.ToastMessage> task, int nextPage);

    /**
     * Loads the page after the last one loaded. Call on the main thread; a call while a page is
     * loading is ignored. A failed page is asked for again on the next call.
     */
    public void loadNextPage() {
        if (pagingInProgress) {
            return;
        }
        pagingInProgress = true;
        for (PageableListener listener : pageableListeners.alive()) {
            listener.pagingStarted(this);
        }

        new AsyncTask<Void, Void, Const.ToastMessage>() {
            @Override
            protected Const.ToastMessage doInBackground(Void... params) {
                try {
                    return performPaging(this, currentPage + 1);
                } catch (Exception e) {
                    Log.e("Failed to load a page", e);
                    return Const.ToastMessage.AppError;
                }
            }

            @Override
            protected void onPostExecute(Const.ToastMessage message) {
                pagingInProgress = false;
                if (message == null) {
                    currentPage++;
                }
                for (PageableListener listener : pageableListeners.alive()) {
                    listener.pageLoaded(PageableModel.this, message == null, message);
                }
            }
        }.execute();
    }
}
