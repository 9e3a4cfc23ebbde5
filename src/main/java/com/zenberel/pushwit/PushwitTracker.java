/*
 * Keeps analytics events and user parameters in a local SQLite database and uploads them to the
 * Pushwit server in batches. Each new item is saved first and then queued in one of two senders. A
 * sender posts a delayed upload on the main thread and runs it as an AsyncTask that sends a
 * form-encoded POST. On the result it either deletes the sent items or counts a failed attempt and
 * widens the retry delay. Items left from earlier runs are read back in initialize and queued
 * again, so they survive process restarts. initialize must run before addEvent or addParam,
 * because it creates the database and the senders.
 */
package com.zenberel.pushwit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

enum PushwitTracker {
    INSTANCE;

    /**
     * Senders post their upload runnable here, so each AsyncTask is started on the main thread,
     * and its onPostExecute callback runs there as well.
     */
    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private boolean initialized = false;
    private Database database;
    private EventsSender eventsSender;
    private ParamsSender paramsSender;

    public static PushwitTracker getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized and guarded by the flag, so a second call neither opens another database nor
     * queues the stored items twice.
     */
    synchronized void initialize(Context context) {
        if (initialized) {
            return;
        }

        database = new Database(context, "pushwit_events.db");
        eventsSender = new EventsSender();
        paramsSender = new ParamsSender();

        // Items stored by an earlier run are queued again; the first enqueue schedules an upload,
        // and the rest find one already scheduled.
        List<Event> eventsList = database.getItems(Event.class, EventsTable.TABLE_NAME);
        for (BatchItem event : eventsList) {
            eventsSender.enqueueItem(event);
        }
        List<Param> paramsList = database.getItems(Param.class, ParamsTable.TABLE_NAME);
        for (BatchItem params : paramsList) {
            paramsSender.enqueueItem(params);
        }
        initialized = true;
    }

    /**
     * Saving before queueing gives the item a database id, which later lets a retry or a
     * successful send update or delete that same row.
     */
    public synchronized void addEvent(String eventName, Map<String, String> eventParams) {
        Event event = new Event(eventName, eventParams);
        database.saveItem(event);
        eventsSender.enqueueItem(event);
    }

    public synchronized void addParam(String name, String value) {
        Param param = new Param(name, value);
        database.saveItem(param);
        paramsSender.enqueueItem(param);
    }

    /**
     * Lets the Database helper load, write and remove either stored item type without knowing its
     * columns.
     */
    private interface DatabaseItem {
        void restoreFromCursor(Cursor cursor);

        void saveToDatabase(SQLiteDatabase database);

        void deleteFromDatabase(SQLiteDatabase database);
    }

    /**
     * increaseNumberOfAttempts counts one failed send and returns false once the item should be
     * dropped.
     */
    interface BatchItem extends DatabaseItem {
        JSONObject toJson() throws JSONException;

        boolean increaseNumberOfAttempts();
    }

    /**
     * Result of one upload task, called on the main thread with the same item objects that were
     * sent.
     */
    private interface OnPostListener {
        void onItemsSent(List<BatchItem> itemsSent);

        void onError(List<BatchItem> unsentItems);
    }

    /**
     * Queue and retry state for one kind of item, changed under this object's lock.
     * scheduleResend, forceSend and the resend runnable keep at most one upload either posted or
     * running, so batches never overlap.
     */
    private abstract class AbstractBatchSender implements OnPostListener {
        /**
         * Items waiting to be sent, including those in flight; they leave only when sent or after
         * their last allowed attempt.
         */
        private ArrayList<BatchItem> items = new ArrayList<>();
        private boolean sendInProgress;
        private boolean resendScheduled;
        /**
         * Set when forceSend arrives during an upload, so a new upload starts right after it
         * completes instead of waiting for the timer.
         */
        private boolean restartSendOnCompletion;
        /**
         * Extra retry delay in milliseconds; it grows with each failure and is reset to zero on
         * success.
         */
        private long backoff;

        /**
         * Clears the scheduled flag and marks a send in progress before starting the task, so
         * scheduleResend adds no second timer while the task runs.
         */
        private Runnable resend = new Runnable() {
            @Override
            public void run() {
                synchronized (AbstractBatchSender.this) {
                    resendScheduled = false;
                    sendInProgress = true;
                    executeTask();
                }
            }
        };

        protected abstract void executeTask();

        public synchronized void enqueueItem(BatchItem item) {
            items.add(item);
            scheduleResend();
        }

        /**
         * When nothing is running, any pending delayed upload is cancelled and the same runnable
         * is posted to run at once; an empty queue does nothing.
         */
        public synchronized void forceSend() {
            if (sendInProgress) {
                restartSendOnCompletion = true;
                return;
            }
            if (items.size() == 0) {
                return;
            }
            mainThreadHandler.removeCallbacks(resend);
            mainThreadHandler.post(resend);
        }

        @Override
        public void onItemsSent(List<BatchItem> itemsSent) {
            synchronized (AbstractBatchSender.this) {
                sendInProgress = false;
                removeItem(itemsSent);
                backoff = 0;
                if (restartSendOnCompletion) {
                    restartSendOnCompletion = false;
                    forceSend();
                } else {
                    scheduleResend();
                }
            }
        }

        @Override
        public void onError(List<BatchItem> unsentItems) {
            synchronized (AbstractBatchSender.this) {
                List<BatchItem> itemsToRemove = new LinkedList<>();
                List<BatchItem> itemsToSave = new LinkedList<>();
                for (BatchItem item : unsentItems) {
                    if (item.increaseNumberOfAttempts()) {
                        itemsToSave.add(item);
                    } else {
                        itemsToRemove.add(item);
                    }
                }
                PushLog.w("Remove " + itemsToRemove.size() + " unsent items");
                removeItem(itemsToRemove);
                database.saveItems(itemsToSave);
                sendInProgress = false;
                // grow the delay by two minutes, up to fifteen minutes
                backoff += 120000L;
                if (backoff > 900000L) {
                    backoff = 900000L;
                }
                if (restartSendOnCompletion) {
                    restartSendOnCompletion = false;
                    forceSend();
                } else {
                    scheduleResend();
                }
            }
        }

        /**
         * The delay is 60 s plus backoff: after one failure it is 60 + 120 = 180 s, after three
         * failures 60 + 360 = 420 s, and from the eighth failure on the capped 900 s gives 960 s.
         */
        private synchronized void scheduleResend() {
            if (resendScheduled) {
                return;
            }
            if (sendInProgress) {
                return;
            }
            if (items.size() == 0) {
                return;
            }
            resendScheduled = true;
            mainThreadHandler.postDelayed(resend, 60000L + backoff);
        }

        /**
         * Relies on the task passing back the same object references it was given, because
         * removeAll matches items by equals and neither item type overrides it.
         */
        protected synchronized void removeItem(List<BatchItem> itemsSent) {
            database.deleteItems(itemsSent);
            items.removeAll(itemsSent);
        }

        /**
         * Returns the live list; the upload task copies it in its constructor.
         */
        protected List<BatchItem> getItems() {
            return items;
        }
    }

    /**
     * Each sender only chooses which task builds and posts its batch.
     */
    private class EventsSender extends AbstractBatchSender {
        @Override
        protected void executeTask() {
            new SendEventsTask(getItems(), EventsSender.this).execute();
        }
    }

    private class ParamsSender extends AbstractBatchSender {
        @Override
        protected void executeTask() {
            new SendParamTask(getItems(), ParamsSender.this).execute();
        }
    }

    /**
     * Runs one upload off the main thread. It skips the upload when the device is not registered;
     * otherwise it POSTs the form body and reports success only for HTTP 200.
     */
    private abstract static class SendItemAbstractTask extends AsyncTask<Void, Void, Boolean> {
        protected static final String PARAM_TOKEN = "token";
        protected static final String PARAM_APP_ID = "appId";
        protected static final String PARAM_EVENTS = "events[]";
        protected static final String PARAM_PARAMS = "params";

        private OnPostListener listener;
        private List<BatchItem> itemsToSend;

        protected List<BatchItem> getItems() {
            return itemsToSend;
        }

        public SendItemAbstractTask(List<BatchItem> itemsToSend, OnPostListener listener) {
            // Copied so that items enqueued on the main thread during doInBackground neither
            // change this batch nor disturb its iteration.
            this.itemsToSend = new ArrayList<>(itemsToSend);
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // An unregistered device counts as a failed send, so its items gain an attempt and are
            // dropped after five such checks.
            if (!RegistrationManager.getInstance().isRegistered()) {
                return false;
            }

            PushLog.d("Attempting to send " + itemsToSend.size() + " items to server");
            String postParamString = getUrlParamString();
            PushLog.i("Sending request to " + getServerUrl() + " with body " + postParamString);

            OutputStream outputStream = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl()).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                outputStream = conn.getOutputStream();
                outputStream.write(postParamString.getBytes("UTF-8"));

                // Any other status, including other 2xx codes, falls through to return false and
                // is handled as a failure.
                int response = conn.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    PushLog.i("Sent " + itemsToSend.size() + " items");
                    return true;
                }
                PushLog.w("Failed to send " + itemsToSend.size() + " items to server, status code = " + response);
            } catch (Exception e) {
                PushLog.w("Failed to send " + itemsToSend.size() + " items to server", e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                listener.onItemsSent(itemsToSend);
            } else {
                listener.onError(itemsToSend);
            }
        }

        protected abstract String getUrlParamString();

        protected abstract String getServerUrl();
    }

    private static class SendEventsTask extends SendItemAbstractTask {
        public SendEventsTask(List<BatchItem> itemsToSend, OnPostListener listener) {
            super(itemsToSend, listener);
        }

        @Override
        protected String getServerUrl() {
            return PushwitConfig.pushwithServerUrl + "device/events";
        }

        @Override
        protected String getUrlParamString() {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put(PARAM_APP_ID, RegistrationManager.getInstance().getAppId());
            paramsMap.put(PARAM_TOKEN, RegistrationManager.getInstance().getRegistrationId());
            // The app id and token pairs and the items under "events[]" are joined with "&" into
            // one form body.
            return Utils.mapToURLParamString(paramsMap) + "&" + Utils.arrayToURLParamString(PARAM_EVENTS, getItems());
        }
    }

    private static class SendParamTask extends SendItemAbstractTask {
        public SendParamTask(List<BatchItem> itemsToSend, OnPostListener listener) {
            super(itemsToSend, listener);
        }

        @Override
        protected String getServerUrl() {
            return PushwitConfig.pushwithServerUrl + "device/params";
        }

        @Override
        protected String getUrlParamString() {
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put(PARAM_APP_ID, RegistrationManager.getInstance().getAppId());
            paramsMap.put(PARAM_TOKEN, RegistrationManager.getInstance().getRegistrationId());
            // Params are merged into one JSON object sent as the "params" value. A name seen twice
            // keeps only its later value, yet both items are deleted on success.
            JSONObject object = new JSONObject();
            try {
                for (BatchItem item : getItems()) {
                    // The cast holds because only ParamsSender creates this task, and it does so
                    // with items from its own queue, all of them Param objects.
                    Param param = (Param) item;
                    object.put(param.getName(), param.getValue());
                }
            } catch (JSONException e) {
                PushLog.e("Failed to convert items to json");
            }
            paramsMap.put(PARAM_PARAMS, object.toString());
            return Utils.mapToURLParamString(paramsMap);
        }
    }

    /**
     * A named event with string parameters, stored as one row whose params column holds the map as
     * JSON text.
     */
    private static class Event implements DatabaseItem, BatchItem {
        /**
         * Five failed sends drop the item: the fifth increment makes attemptsToSend equal 5, which
         * is not below the limit.
         */
        private static final long MAX_ATTEMPTS_COUNT = 5;

        /**
         * id stays -1 until the first save, when SQLite assigns it.
         */
        private long id = -1, attemptsToSend = 0;
        private String name;
        private Map<String, String> params;

        public Event() {
        }

        public Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }

        public Event(String name) {
            this(name, new HashMap<String, String>());
        }

        public String getName() {
            return name;
        }

        public Map<String, String> getParams() {
            return params;
        }

        @Override
        public String toString() {
            return "Event: name = " + name + ", params: " + Utils.mapToJSON(params) + ";";
        }

        @Override
        public JSONObject toJson() throws JSONException {
            return new JSONObject()
                    .put("name", name)
                    .put("params", Utils.mapToJSON(params));
        }

        @Override
        public boolean increaseNumberOfAttempts() {
            attemptsToSend++;
            return attemptsToSend < MAX_ATTEMPTS_COUNT;
        }

        @Override
        public void restoreFromCursor(Cursor cursor) {
            int column = -1;
            id = cursor.getLong(++column);
            attemptsToSend = cursor.getInt(++column);
            name = cursor.getString(++column);
            params = Utils.mapFromJSON(cursor.getString(++column));
        }

        @Override
        public void saveToDatabase(SQLiteDatabase db) {
            // With id -1 the first placeholder stays unbound, so SQLite assigns a new row id.
            // Later saves bind the known id, and INSERT OR REPLACE overwrites that row.
            SQLiteStatement stmt = db.compileStatement(String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, ?)",
                    EventsTable.TABLE_NAME,
                    EventsTable.COLUMN_ID, EventsTable.COLUMN_ATTEMPTS,
                    EventsTable.COLUMN_NAME, EventsTable.COLUMN_PARAMS));
            stmt.clearBindings();
            if (id != -1) {
                stmt.bindLong(1, id);
            }
            stmt.bindLong(2, attemptsToSend);
            stmt.bindString(3, name);
            stmt.bindString(4, Utils.mapToJSONString(params));

            // Keeps the row id so later updates and deletes target this row.
            id = stmt.executeInsert();
            stmt.close();
        }

        @Override
        public void deleteFromDatabase(SQLiteDatabase db) {
            db.delete(EventsTable.TABLE_NAME, EventsTable.COLUMN_ID + " = " + Long.toString(id), null);
        }
    }

    /**
     * A single name and value pair, stored in the params table and retried under the same
     * five-attempt rule as events.
     */
    private static class Param implements DatabaseItem, BatchItem {
        private static final long MAX_ATTEMPTS_COUNT = 5;

        private long id = -1, attemptsToSend = 0;
        private String name, value;

        public Param() {
        }

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        @Override
        public JSONObject toJson() throws JSONException {
            return new JSONObject().put(name, value);
        }

        @Override
        public boolean increaseNumberOfAttempts() {
            attemptsToSend++;
            return attemptsToSend < MAX_ATTEMPTS_COUNT;
        }

        @Override
        public void restoreFromCursor(Cursor cursor) {
            // Same positional column order as Event: id, attempts, name, value.
            int column = -1;
            id = cursor.getLong(++column);
            attemptsToSend = cursor.getInt(++column);
            name = cursor.getString(++column);
            value = cursor.getString(++column);
        }

        @Override
        public void saveToDatabase(SQLiteDatabase db) {
            SQLiteStatement stmt = db.compileStatement(String.format("INSERT OR REPLACE INTO %s (%s, %s, %s, %s) VALUES (?, ?, ?, ?)",
                    ParamsTable.TABLE_NAME,
                    ParamsTable.COLUMN_ID, ParamsTable.COLUMN_ATTEMPTS,
                    ParamsTable.COLUMN_NAME, ParamsTable.COLUMN_VALUE));
            stmt.clearBindings();
            if (id != -1) {
                stmt.bindLong(1, id);
            }
            stmt.bindLong(2, attemptsToSend);
            stmt.bindString(3, name);
            stmt.bindString(4, value);
            id = stmt.executeInsert();
            stmt.close();
        }

        @Override
        public void deleteFromDatabase(SQLiteDatabase db) {
            db.delete(ParamsTable.TABLE_NAME, ParamsTable.COLUMN_ID + " = " + Long.toString(id), null);
        }
    }

    /**
     * SQLite helper for both tables. Each method opens the database, does its work and closes it
     * again, and the methods are synchronized so their calls never overlap.
     */
    private class Database extends SQLiteOpenHelper {
        private static final int DATABASE_VERSION = 1;

        public Database(Context context, String database) {
            super(context, database, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Both tables use an integer primary key, which SQLite treats as the row id and fills
            // in when a row is inserted with it null.
            db.execSQL(String.format(
                    "create table %s (%s integer PRIMARY KEY,%s integer, %s text, %s text)",
                    EventsTable.TABLE_NAME,
                    EventsTable.COLUMN_ID, EventsTable.COLUMN_ATTEMPTS,
                    EventsTable.COLUMN_NAME, EventsTable.COLUMN_PARAMS));

            db.execSQL(String.format(
                    "create table %s (%s integer PRIMARY KEY,%s integer, %s text, %s text)",
                    ParamsTable.TABLE_NAME,
                    ParamsTable.COLUMN_ID, ParamsTable.COLUMN_ATTEMPTS,
                    ParamsTable.COLUMN_NAME, ParamsTable.COLUMN_VALUE));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("drop table if exists " + EventsTable.TABLE_NAME);
            db.execSQL("drop table if exists " + ParamsTable.TABLE_NAME);
            onCreate(db);
        }

        public synchronized <T extends DatabaseItem> List<T> getItems(Class<T> tClass, String tableName) {
            Cursor cursor = null;
            SQLiteDatabase database = null;
            try {
                List<T> result = new ArrayList<>();
                database = getReadableDatabase();
                cursor = database.query(tableName, null, null, null, null, null, null);
                while (cursor.moveToNext()) {
                    T item;
                    try {
                        // Needs the public no-argument constructor that Event and Param both
                        // provide.
                        item = tClass.newInstance();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    item.restoreFromCursor(cursor);
                    result.add(item);
                }
                return result;
            } catch (Exception e) {
                PushLog.e("Cannot restore database items, ignoring old items", e);
                return new ArrayList<>();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (database != null) {
                    database.close();
                }
            }
        }

        public synchronized <T extends DatabaseItem> void deleteItems(List<T> items) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                // All deletes run in one transaction; if one throws, endTransaction runs without
                // setTransactionSuccessful and rolls every delete back.
                db.beginTransaction();

                for (DatabaseItem item : items) {
                    item.deleteFromDatabase(db);
                }

                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }

        /**
         * Wraps one item in a list so that a single save uses the same transaction path.
         */
        public synchronized <T extends DatabaseItem> void saveItem(T item) {
            List<T> items = new ArrayList<>();
            items.add(item);
            saveItems(items);
        }

        public synchronized <T extends DatabaseItem> void saveItems(List<T> items) {
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabase();
                db.beginTransaction();

                for (DatabaseItem item : items) {
                    item.saveToDatabase(db);
                }

                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }
        }
    }

    /**
     * Table and column names; the column order in onCreate must match the positional reads in
     * restoreFromCursor.
     */
    private class ParamsTable {
        private static final String TABLE_NAME = "params";

        private static final String COLUMN_ID = "id";
        private static final String COLUMN_ATTEMPTS = "attempts";
        private static final String COLUMN_NAME = "name";
        private static final String COLUMN_VALUE = "value";
    }

    private class EventsTable {
        private static final String TABLE_NAME = "events";

        private static final String COLUMN_ID = "id";
        private static final String COLUMN_ATTEMPTS = "attempts";
        private static final String COLUMN_NAME = "name";
        private static final String COLUMN_PARAMS = "params";
    }
}
