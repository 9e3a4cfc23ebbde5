package action_media.ekiosk.model.updatable;

import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.logging.Log;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Superclass defining basic methods and behavior of updatable models.
 * </p>
 * Subclasses need to implement {@link #getUniqueIdentifier()}, {@link #getUpdatePeriod()} and {@link #performUpdate()}.
 */
public abstract class UpdatableModel {

    /**
     * General listener interface for reporting update success/failure
     *
     * @param <T> Type of updatable
     */
    public interface OnUpdateListener<T extends UpdatableModel> {
        /**
         * When updating starts
         *
         * @param updatableModel
         */
        public void onUpdateStarted(T updatableModel);

        /**
         * When updating fails
         *
         * @param updatableModel
         * @param errorMessage
         */
        public void onUpdateFailed(T updatableModel, Const.ToastMessage errorMessage);

        /**
         * When update finishes successfully
         *
         * @param updatableModel
         */
        public void onUpdateSuccessful(T updatableModel);
    }

    /**
     * Handler used to assure all listeners are reported the same update status.
     */
    protected static Handler mainLoopHanlder = new Handler(Looper.getMainLooper());

    /**
     * Current read position
     */
    protected int readPosition = 0;

    /**
     * Timestamp of when this model was last <i>successfully</i> updated. Default to 0.
     */
    private long lastUpdated;

    /**
     * Timestamp of when this model was last <i>attempted</i> to be updated. Default to 0.
     */
    private long lastUpdateAttempt;

    /**
     * If there was an error during the last update, we remember it here.
     */
    private Const.ToastMessage lastError;

    /**
     * {@link AsyncTask} that handles updating
     */
    private AsyncTask<Void, Void, Const.ToastMessage> updateTask;

    /**
     * Whether there is an update currently in progress. Default to false.
     */
    private AtomicBoolean updateInProgress = new AtomicBoolean(false);

    /**
     * Forces needsUpdate() to true whatever the period, and is persisted as Needs_Update 1/0.
     * Nothing in this class clears it after a successful update.
     */
    private boolean needsUpdate;

    /**
     * List of listeners for update events.
     */
    private List<OnUpdateListener<? extends UpdatableModel>> listeners = new CopyOnWriteArrayList<>();


    /**
     * Protected constructor
     */
    protected UpdatableModel() {
    }

    /**
     * Get system timestamp (in ms since January 1, 1970) of the last successful
     * update.
     *
     * @return Returns 0 if no updates have happened
     */
    public long getLastUpdated() {
        return this.lastUpdated;
    }

    /**
     * Whether this updatable has data (i.e. been updated at least once)
     * @return Boolean
     */
    public boolean hasData() {
        // Zero means never successfully updated, either here or in a row loaded by restoreState().
        return lastUpdated != 0;
    }

    /**
     * @return number of milliseconds since last successful upadate, at current time
     */
    public long getTimeSinceUpdate() {
        // While lastUpdated is 0, this is the whole current epoch time, a very large value.
        return System.currentTimeMillis() - lastUpdated;
    }

    /**
     * If there was an error during the last update.
     *
     * @return If no errors, returns null.
     */
    public Const.ToastMessage getLastError() {
        return this.lastError;
    }

    /**
     * Perform an update. This will happen on the <code>AsyncTask</code> background
     * thread and run {@link #performUpdate()}. It is smart enough to figure out
     * when it is called from the wrong thread.
     */
    public void update() {
        // check if we're on the main thread, and schedule ourselves if not
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // AsyncTask must be created and started on the main thread, so calls from other
            // threads repost themselves there; the in-progress check and onUpdateStarted() then
            // also run on the main thread.
            mainLoopHanlder.post(new Runnable() {
                @Override
                public void run() {
                    UpdatableModel.this.update();
                }
            });
            return;
        }

        // early exit if we're already running
        if (!updateInProgress.compareAndSet(false, true))
            return;

        // record update attempt
        this.lastUpdateAttempt = new Date().getTime(); // now;

        // let subclasses take action before we begin
        onUpdateStarted();

        // report update started
        reportUpdateStarted();

        // performUpdate() runs on a background thread, while onPostExecute runs back on the main
        // thread.
        updateTask = new AsyncTask<Void, Void, Const.ToastMessage>() {
            @Override
            protected Const.ToastMessage doInBackground(Void... params) {
                try {
                    return performUpdate();
                } catch (Exception e) {
                    // Any exception is turned into AppError, so onPostExecute still runs and
                    // clears updateInProgress; otherwise every later update() would return early.
                    Log.e("Failed to update", e);
                    return Const.ToastMessage.AppError;
                }
            }

            // The flag is cleared before the callbacks, so a subclass or listener may start a new
            // update from them.
            @Override
            protected void onPostExecute(Const.ToastMessage result) {

                // signal that we're done
                updateInProgress.set(false);

                // record error
                lastError = result;

                // handle success/failure
                if (lastError == null) {
                    // lastUpdated moves only on a null result; a failure keeps the previous
                    // success time, so needsUpdate() stays true.
                    lastUpdated = new Date().getTime(); // now;
                    onUpdateSuccessful();
                } else {
                    onUpdateFailed();
                }

                // report update finished
                reportUpdateFinish(lastError);
            }

            // After cancelUpdate() this runs in place of onPostExecute, so the flag is cleared
            // here too; otherwise every later update() would return early.
            @Override
            protected void onCancelled(Const.ToastMessage result) {
                updateInProgress.set(false);
            }
        };
        updateTask.execute();

    }

    /**
     * Blocking variant: performUpdate() and the subclass callbacks run on the calling thread, but
     * listeners are still notified on the main thread. Unlike update(), the flag is cleared only
     * after onUpdateSuccessful()/onUpdateFailed(), so update() calls made from those return early.
     */
    public void updateSync() {

        // early exit if we're already running
        if (!updateInProgress.compareAndSet(false, true))
            return;

        // record update attempt
        this.lastUpdateAttempt = new Date().getTime();

        // let subclasses take action before we begin
        onUpdateStarted();

        // report update started
        reportUpdateStarted();

        // perform update
        try {
            // A null result means success.
            lastError = performUpdate();
        } catch (Exception e) {
            Log.e("Failed to update", e);
            lastError = Const.ToastMessage.AppError;
        }

        // handle success/failure
        if (lastError == null) {
            lastUpdated = new Date().getTime(); // now;
            onUpdateSuccessful();
        } else {
            onUpdateFailed();
        }

        // signal that we're done
        updateInProgress.set(false);

        // report update finished
        reportUpdateFinish(lastError);

    }

    /**
     * Callback from {@link #update()} to take actions before updating begins. Runs
     * on the UI thread.
     */
    protected void onUpdateStarted() {
        Log.d("Update began for " + this.toString());
    }

    /**
     * Callback from {@link #update()} to take actions after updating finishes successfully.
     * Runs on the UI thread.
     */
    protected void onUpdateSuccessful() {
        Log.d("Update successful for " + this.toString());
        // State is saved after both success and failure, so the attempt time and the error are
        // persisted too.
        saveState();
    }

    /**
     * Callback from {@link #update()} to take actions after updating finishes unsuccessfully.
     * Runs on UI thread.
     */
    protected void onUpdateFailed() {
        Log.w("Update failed for " + this.toString() + " with error: " + lastError);
        saveState();
    }

    /**
     * Whether an update is currently in progress.
     *
     * @return Boolean
     */
    public boolean isUpdateInProgress() {
        return this.updateInProgress.get();
    }

    /**
     * Mark that the value needs to be updated (outside of standard conditions)
     */
    public void setNeedsUpdate() {
        needsUpdate = true;
    }

    public void setNeedsUpdate(boolean needs) {
        needsUpdate = needs;
    }

    /**
     * Whether this updatable needs to be updated. Looks at the time of the last update and compares
     * to the update period.
     *
     * @return Boolean
     */
    public boolean needsUpdate() {
        // Example: lastUpdated 1,000,000 and a period of 60,000 give true once the clock passes
        // 1,060,000. With lastUpdated 0, a normal period makes this true at once. A period near
        // Long.MAX_VALUE overflows the sum to a negative value and also gives true.
        return needsUpdate || System.currentTimeMillis() > (lastUpdated + getUpdatePeriod());
    }

    /**
     * Whether this updatable has no data (never successfully updated).
     *
     * @return Boolean
     */
    public boolean isEmpty() {
        return lastUpdated == 0;
    }

    /**
     * Method that needs to be implemented by subclasses to perform the update. Typically a
     * blocking method that runs on a background thread.
     *
     * @return If there was an error, return it, otherwise return null.
     */
    protected abstract Const.ToastMessage performUpdate();

    /**
     * Save instance of model in database
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private void saveState() {

        // Errors are logged and not thrown. Without setTransactionSuccessful(), endTransaction()
        // in finally rolls the write back.
        SQLiteDatabase database = EkioskContext.getDataBaseHelper().getWritableDatabase();

        try {

            database.beginTransaction();

            ContentValues cv = new ContentValues();
            cv.put("Id", getUniqueIdentifier());
            cv.put("Last_Updated", lastUpdated);
            cv.put("Last_Update_Attempt", lastUpdateAttempt);
            cv.put("Read_Position", readPosition);
            // The error is stored as the enum constant's name and read back with valueOf(), so
            // renaming a ToastMessage constant breaks restoring older rows.
            if (lastError == null)
                cv.putNull("Last_Error");
            else
                cv.put("Last_Error", lastError.toString());
            cv.put("Needs_Update", (needsUpdate ? 1 : 0));
            // replace() works like INSERT OR REPLACE: a row that conflicts on a unique key is
            // deleted before the new one is inserted.
            database.replace("Updatable", null, cv);

            database.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e("Cannot save updatable", e);
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Load updatable model
     */
    protected void restoreState() {

        SQLiteDatabase database = EkioskContext.getDataBaseHelper().getReadableDatabase();

        try {

            String idQuery = String.format("SELECT * FROM %1$s WHERE %2$s=? LIMIT 1", "Updatable", "Id");
            // The id is bound as an argument, and at most one row is read. With no row, all fields
            // keep their current values.
            Cursor cursor = database.rawQuery(idQuery, new String[]{getUniqueIdentifier()});
            if (cursor.moveToFirst()) {
                lastUpdated = cursor.getLong(cursor.getColumnIndex("Last_Updated"));
                lastUpdateAttempt = cursor.getLong(cursor.getColumnIndex("Last_Update_Attempt"));
                readPosition = cursor.getInt(cursor.getColumnIndex("Read_Position"));
                int colnum = cursor.getColumnIndex("Last_Error");
                // If valueOf() throws, the fields above have already been assigned but needsUpdate
                // has not; the exception is only logged.
                if (cursor.isNull(colnum))
                    lastError = null;
                else
                    lastError = Const.ToastMessage.valueOf(cursor.getString(colnum));
                needsUpdate = cursor.getInt(cursor.getColumnIndex("Needs_Update")) == 1;
            }
            cursor.close();

        } catch (Exception e) {
            Log.d("Cannot restore updatable", e);
        }

    }

    /**
     * Add an update listener. Typically a matching UI element.
     *
     * @param toAdd
     */
    public void addListener(OnUpdateListener<? extends UpdatableModel> toAdd) {
        this.listeners.add(toAdd);
    }

    /**
     * Remove an update listener
     *
     * @param toRemove
     */
    public void removeListener(OnUpdateListener toRemove) {
        this.listeners.remove(toRemove);
    }

    /**
     * Report (to any listeners) that update has started
     */
    protected void reportUpdateStarted() {
        // Posting to the main handler keeps listener calls on the main thread and in posting
        // order, so "started" always arrives before "finished", even from updateSync().
        UpdatableModel.mainLoopHanlder.post(new Runnable() {
            @Override
            public void run() {
                // CopyOnWriteArrayList iterates over a snapshot, so listeners may add or remove
                // themselves during a callback.
                for (UpdatableModel.OnUpdateListener listener : listeners)
                    listener.onUpdateStarted(UpdatableModel.this);
            }
        });
    }

    /**
     * Report (to any listeners) that update has finished, successfully or not.
     */
    protected void reportUpdateFinish(final Const.ToastMessage error) {
        UpdatableModel.mainLoopHanlder.post(new Runnable() {
            @Override
            public void run() {
                for (UpdatableModel.OnUpdateListener listener : listeners) {
                    if (error == null) // success
                        listener.onUpdateSuccessful(UpdatableModel.this);
                    else // fail
                        listener.onUpdateFailed(UpdatableModel.this, error);
                }
            }
        });
    }

    /**
     * Cancel any running update.
     */
    public void cancelUpdate() {
        // updateSync() runs without a task, so there may be none to cancel.
        if (this.isUpdateInProgress() && this.updateTask != null) {
            // cancel(true) may interrupt the thread running performUpdate().
            this.updateTask.cancel(true);
            Log.d("Canceling update for: " + this.toString());
        }
    }

    /**
     * Saving here also writes the current timestamps, error and needsUpdate flag.
     */
    public void setReadPosition(int readPosition) {
        this.readPosition = readPosition;
        this.saveState();
    }

    public int getReadPosition() {
        return readPosition;
    }

    /**
     * Return period in milliseconds between updates
     *
     * @return Long
     */
    protected abstract long getUpdatePeriod();

    /**
     * Return a unique identifier for this model, to be used in the database.
     *
     * @return String
     */
    protected abstract String getUniqueIdentifier();

    @Override
    public String toString() {
        // Used in log messages; requires getUniqueIdentifier() to be usable.
        return this.getClass().getSimpleName() + "#" + this.getUniqueIdentifier();
    }

}
