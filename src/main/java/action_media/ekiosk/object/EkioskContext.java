/*
 * Application subclass that prepares time handling, Firebase, push messaging, the two databases
 * and the preferences file at start-up, then offers all of it through static members. Most getters
 * read from DataBaseHelper on first use, and they keep the result in a static field only when it
 * holds data, so an empty result is queried again next time. Setters update the field and write
 * through to the database. Login state is the three id2 models taken together; logOut clears both
 * fields and stored rows. Every static accessor needs onCreate to have run first, because the
 * context, helpers and preferences are assigned there.
 */
package action_media.ekiosk.object;

import action_media.ekiosk.R;
import action_media.ekiosk.helper.DataBaseHelper;
import action_media.ekiosk.helper.Id2Helper;
import action_media.ekiosk.helper.NpdDatabaseHelper;
import action_media.ekiosk.helper.SubscriptionHelper;
import action_media.ekiosk.model.common.DownloadStatusModel;
import action_media.ekiosk.model.content.DataModel;
import action_media.ekiosk.model.id2.Id2AccessModel;
import action_media.ekiosk.model.id2.id2AccessListModel;
import action_media.ekiosk.model.id2.id2BaseModel;
import action_media.ekiosk.model.id2.id2ProfileModel;
import action_media.ekiosk.model.id2.id2TokenModel;
import action_media.ekiosk.model.subscriptions.SubscriptionListDataModel;
import action_media.ekiosk.util.common.NetUtils;
import action_media.ekiosk.util.logging.Log;
import action_media.ekiosk.view.CatalogView;
import action_media.ekiosk.view.PressToEditionAccessView;
import action_media.ekiosk.view.PressView;
import action_media.ekiosk.view.RubricView;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.collection.LongSparseArray;

import com.google.firebase.FirebaseApp;
import com.zenberel.pushwit.Pushwit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Хранилище общей информации приложения
 */
public class EkioskContext extends Application {

    public static final String PREF_FILE_NAME = "preferences";
    public static final String PITCH_TUTORIAL_SHOWN = "pitch-shown";
    public static final String FIRST_ZOOM_SUCCESS = "zoom-success";
    public static final String PUSHWIT_ID = "pushwit-id";
    /**
     * Set near the start of onCreate and null before then; later steps in onCreate, such as
     * reading the display size, go through getContext and depend on it.
     */
    private static Context ekioskContext;
    private static DataBaseHelper dataBaseHelper;
    private static NpdDatabaseHelper npdDatabaseHelper;
    private static LayoutInflater inflater;
    public static boolean isOnline;
    private static SharedPreferences.Editor sharedPreferencesEditor;
    public static SharedPreferences sharedPreferences;
    /**
     * Filled in place by onCreate from the default display, so every reader shares this one Point.
     */
    public static Point displaySize = new Point();

    // id2access
    private static id2BaseModel<id2AccessListModel> id2AccessModelList;
    private static id2BaseModel<id2TokenModel> id2TokenModel;
    private static id2BaseModel<id2ProfileModel> id2ProfileModel;
    /**
     * Built from id2AccessModelList by getId2AccessModelMap, keyed by EditionAccessId.
     */
    private static LongSparseArray<Id2AccessModel> id2AccessModelMap;
    /**
     * Maps each Press_Id to the EditionAccess_Id values listed for it, built from
     * pressToEditionAccessDataModel.
     */
    private static SparseArray<List<Integer>> pressToEditionSparse;
    private static DataModel<PressToEditionAccessView> pressToEditionAccessDataModel;

    private static String androidId;
    private static String userAgent;
    private static String userEmails;
    private static String pressIdStr;
    private static SubscriptionListDataModel subscriptionListDataModel;

    // хэш-карта для хранения всех подгруженных каталогов (без айдишки пользователя)
    private static LinkedHashMap<Integer, CatalogView> catalogHashMap;

    // хэш-карта для хранения списка рубрикаторов определённого журнала (PressId)
    private static HashMap<Integer, RubricView> rubricHashMap;

    // хэш-карта для хранения объектов всех подгруженных каталогов
    private static LinkedHashMap<Integer, PressView> pressHashMap;

    @Override
    public void onCreate() {
        super.onCreate();
        JodaTimeAndroid.init(this);

        FirebaseApp.initializeApp(this);
        Pushwit.init(this, "YOUR_GCM_SENDER_ID", "YOUR_PUSHWIT_APP_ID", "https://push.example/");
        // The push library is initialised and given its listener before any user id is set further
        // down.
        Pushwit.registerMessageListener(new PushMessageListener());
        ekioskContext = getApplicationContext();

        // интернет коннект
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        dataBaseHelper = new DataBaseHelper(ekioskContext, "ekiosk_v2.db");
        // The copy runs right after the main helper is created and before anything reads from it;
        // the NPD database is unzipped before its helper is opened.
        dataBaseHelper.copyFromOneToSecondDB();
        NpdDatabaseHelper.unzipNpdDatabase();
        npdDatabaseHelper = new NpdDatabaseHelper(ekioskContext, "ekiosk_npd.db");

        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Connectivity as it stands at start-up.
        isOnline = NetUtils.isOnline();
        // The one editor kept here is shared by all the save and delete helpers.
        sharedPreferences = ekioskContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        sharedPreferencesEditor = sharedPreferences.edit();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(displaySize);

        // Runs only when no id is stored, so after the first start the saved id is reused and
        // Pushwit.setUserId is not called again.
        if (TextUtils.isEmpty(readFromPreferences(PUSHWIT_ID, ""))) {
            String uuid = UUID.randomUUID().toString();
            // A UUID string is 36 characters in 8-4-4-4-12 groups, so substring(4, 23) keeps 19
            // characters, including the hyphens at original positions 8, 13 and 18, and they are
            // then upper-cased.
            String pushwitId = uuid.substring(4, uuid.length() - 13).toUpperCase();
            saveToPreferences(PUSHWIT_ID, pushwitId);
            Pushwit.setUserId(pushwitId);
        }

        // Runs on every start with the stored id, whether it was made just now or earlier.
        PushParamManager.getInstance().updateUserId(readFromPreferences(PUSHWIT_ID, ""));
        // The isTablet boolean resource decides which device model is reported.
        if (getResources().getBoolean(R.bool.isTablet)) {
            PushParamManager.getInstance().updateDeviceModel(PushParamManager.DeviceModel.TABLET);
        } else {
            PushParamManager.getInstance().updateDeviceModel(PushParamManager.DeviceModel.PHONE);
        }

        PushParamManager.getInstance().updateMagazinePushParams();

        // Called only to fill the userEmails cache; the returned value is not used here.
        getUserEmails();
    }

    /**
     * The thread policy logs disk reads, disk writes and network use on the calling thread; the VM
     * policy logs leaked SQLite and closable objects. Both only log and never crash.
     */
    private static void doEnableStrictMode() {
        // Throw in all the fun stuff: threads, disk reads, network, etc.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()   // or detectAll() for all detectable problems
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .build());
    }


    private static void enableStrictMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            doEnableStrictMode();
        }
        // On JELLY_BEAN and later the policies are applied again from a Runnable posted to the
        // front of the Handler queue, ahead of messages already waiting there. The Handler binds
        // to the calling thread's Looper, so that thread must have one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            new Handler().postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    doEnableStrictMode();
                }
            });
        }
    }

    public static Context getContext() {
        return ekioskContext;
    }

    public static DataBaseHelper getDataBaseHelper() {
        return dataBaseHelper;
    }

    /**
     * Goes through the shared editor. apply updates the in-memory values at once and writes to
     * disk in the background, so a read straight after sees the new value. If onCreate has not run
     * yet, the editor is null and this throws NullPointerException.
     */
    public static void saveToPreferences(String prefNeedToSave, String strValueToSave) {
        sharedPreferencesEditor.putString(prefNeedToSave, strValueToSave);
        sharedPreferencesEditor.apply();
    }

    /**
     * Returns the given default when the key is absent; reading a key that was stored with the
     * boolean overload throws ClassCastException.
     */
    public static String readFromPreferences(String prefNeedToOpen, String ifNotFoundReturn) {
        return sharedPreferences.getString(prefNeedToOpen, ifNotFoundReturn);
    }

    public static void delFromPreferences(String prefNeedToOpen) {
        sharedPreferencesEditor.remove(prefNeedToOpen);
        sharedPreferencesEditor.apply();
    }

    public static boolean readFromPreferences(String prefNeedToOpen, boolean ifNotFoundReturn) {
        return sharedPreferences.getBoolean(prefNeedToOpen, ifNotFoundReturn);
    }

    public static void saveToPreferences(String prefNeedToSave, boolean valueToSave) {
        sharedPreferencesEditor.putBoolean(prefNeedToSave, valueToSave);
        sharedPreferencesEditor.apply();
    }

    public static String getAndroidId() {
        // Cached after the first read. A null result is not cached, so the next call asks
        // Settings.Secure again.
        if (androidId == null) {
            androidId = Settings.Secure.getString(EkioskContext.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return androidId;
    }

    public static String getUserAgent() {
        if (userAgent == null) {
            // The http.agent system property, cached in the same way as the Android id.
            userAgent = System.getProperty("http.agent");
        }

        return userAgent;
    }

    public static String getUserEmails() {
        // Joins the names of accounts of type com.google with commas, e.g. two accounts a and b
        // give "a,b". With no such account the field stays null, and every call queries
        // AccountManager again.
        if (userEmails == null) {
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(getContext()).getAccounts();
            for (Account account : accounts) {
                if (account.type.equals("com.google")) {
                    userEmails = userEmails == null ? account.name : userEmails + "," + account.name;
                }
            }
        }
        return userEmails;
    }

    public static String getPressIdStr() {
        if (pressIdStr == null) {
            // Joins the press ids with ";" in the map's iteration order, e.g. keys 3 and 9 give
            // "3;9". It is cached after the first call, so later changes to the map do not show up
            // here.
            pressIdStr = TextUtils.join(";", Const.ekioskPressToDomain.keySet());
        }

        return pressIdStr;
    }

    public static String getDomainByPressId(Integer pressId) {
        String result = Const.ekioskPressToDomain.get(pressId);
        // A press id missing from the map falls back to one fixed default domain.
        return result == null ? "content.example" : result;
    }

    //******************************************
    // billing
    //******************************************

    static public boolean isLoggedIn() {
        // Each getter may read the database when its field is empty, so the first call after start
        // can load all three models.
        return getId2TokenModel() != null && getId2ProfileModel() != null && getId2AccessModelList() != null;
    }

    static public void logOut() {
        // The setters clear the fields and pass null to the helper's insert methods before the
        // delete calls remove the stored rows. The two derived maps are dropped so they are
        // rebuilt from fresh data after the next login.
        setId2AccessModelList(null);
        setId2ProfileModel(null);
        setId2TokenModel(null);
        setPressToEditionAccess(null);

        id2AccessModelMap = null;
        pressToEditionSparse = null;

        dataBaseHelper.deleteToken();
        dataBaseHelper.deleteProfile();
        dataBaseHelper.DeleteAccess();
        dataBaseHelper.deletePressToEditionAccess();

        AuthManager.INSTANCE.logOut();
    }

    //******************************************

    //******************************************
    // download status client model
    //******************************************

    public static DownloadStatusModel getDownloadStatus(int magazineId) {
        DownloadStatusModel downloadStatusModel = null;

        // A zero id counts as no magazine: the result is null and the database is not queried.
        if (magazineId != 0) {
            downloadStatusModel = dataBaseHelper.selectDownloadStatus(magazineId);
        }

        return downloadStatusModel;
    }

    public static void setDownloadStatus(DownloadStatusModel downloadStatusModel) {
        // A null model or a zero MagazineId is ignored and nothing is written.
        if (downloadStatusModel != null && downloadStatusModel.MagazineId != 0) {
            dataBaseHelper.insertDownloadStatus(downloadStatusModel);
        }
    }

    /**
     * удаляет запись о файле тем самым говоря что файл уже не загружен
     *
     * @param magazineId ID файла
     */
    public static void delDownloadStatus(int magazineId) {
        dataBaseHelper.deleteDownloadStatus(magazineId);
    }

    //******************************************


    //******************************************
    // CATALOG
    //******************************************

    public static LinkedHashMap<Integer, CatalogView> getCatalogHashMap() {
        // Loaded from the database on the first call and kept until new catalogs are saved.
        LinkedHashMap<Integer, CatalogView> result = catalogHashMap;
        if (result == null) {
            result = dataBaseHelper.selectCatalogHashMap();
            catalogHashMap = result;
        }
        return result;
    }

    public static DataModel<CatalogView> getCatalogDataModel() {
        return dataBaseHelper.selectCatalogDataModel();
    }

    public static void setCatalogDataModel(DataModel<CatalogView> catalogDataModel) {
        // The insert happens first, so the reload below reads the new catalogs.
        dataBaseHelper.insertCatalog(catalogDataModel);
        // Dropped so that the map is read again with the new catalogs.
        catalogHashMap = null;
        catalogHashMap = getCatalogHashMap();
    }
    //******************************************

    //******************************************
    // utilities
    //******************************************

    public static id2BaseModel<id2TokenModel> getId2TokenModel() {
        id2BaseModel<id2TokenModel> result = id2TokenModel;
        if (result == null) {
            result = dataBaseHelper.selectToken();
            // Only a stored token that has Data is cached. Otherwise null is returned and the next
            // call queries the database again.
            if (result != null && result.Data != null) {
                id2TokenModel = result;
            } else {
                result = null;
            }
        }
        return result;
    }

    public static void setId2TokenModel(id2BaseModel<id2TokenModel> value) {
        // Updates both the field and the database; logOut clears the token by passing null here.
        id2TokenModel = value;
        dataBaseHelper.insertToken(value);
    }

    public static String getId2Token() {
        // Null when there is no token model or its Data is missing; otherwise the Token value as a
        // string. Once the field is set, each getter call returns it without a database read.
        return getId2TokenModel() == null || getId2TokenModel().Data == null ? null : getId2TokenModel().Data.Token.toString();
    }

    public static id2BaseModel<id2ProfileModel> getId2ProfileModel() {
        id2BaseModel<id2ProfileModel> result = id2ProfileModel;
        if (result == null) {
            result = dataBaseHelper.selectProfile();
            // Same caching rule as the token: a profile without Data is treated as absent.
            if (result != null && result.Data != null) {
                id2ProfileModel = result;
            } else {
                result = null;
            }
        }
        return result;
    }

    public static void setId2ProfileModel(id2BaseModel<id2ProfileModel> value) {
        id2ProfileModel = value;
        dataBaseHelper.insertProfile(value);
    }

    public static id2BaseModel<id2AccessListModel> getId2AccessModelList() {
        id2BaseModel<id2AccessListModel> result = id2AccessModelList;
        if (result == null) {
            result = dataBaseHelper.selectAccess();
            // Same rule again: an access list without Data is returned as null and is not cached.
            if (result == null || result.Data == null) {
                result = null;
            } else {
                id2AccessModelList = result;
            }
        }

        return result;
    }

    public static LongSparseArray<Id2AccessModel> getId2AccessModelMap() {
        // Built once from the cached AccessList and kept until logOut resets it; while no access
        // list exists it stays null. When two entries share an EditionAccessId, the later one
        // replaces the earlier.
        if (id2AccessModelMap == null && getId2AccessModelList() != null) {

            id2AccessModelMap = new LongSparseArray<>();
            for (Id2AccessModel id2AccessModel : getId2AccessModelList().Data.AccessList) {
                id2AccessModelMap.put(id2AccessModel.EditionAccessId, id2AccessModel);
            }
        }

        return id2AccessModelMap;
    }

    public static void setId2AccessModelList(id2BaseModel<id2AccessListModel> value) {
        id2AccessModelList = value;
        dataBaseHelper.insertAccessList(value);
    }

    private static DataModel<PressToEditionAccessView> getPressToEditionAccessDataModel() {
        DataModel<PressToEditionAccessView> result = pressToEditionAccessDataModel;
        if (result == null) {
            result = dataBaseHelper.selectPressToEditionAccess();
            // Private loader using the same rule, caching only when Results is non-null.
            if (result == null || result.Results == null) {
                result = null;
            } else {
                pressToEditionAccessDataModel = result;
            }
        }
        return result;
    }

    public static SparseArray<List<Integer>> getPressToEditionAccessMap() {
        // Groups edition ids by press, e.g. rows (press 1, edition 10), (1, 11), (2, 20) give {1:
        // [10, 11], 2: [20]}. It is built once and stays null while no data is stored.
        if (pressToEditionSparse == null && getPressToEditionAccessDataModel() != null) {
            pressToEditionSparse = new SparseArray<>();
            for (PressToEditionAccessView pressToEdition : getPressToEditionAccessDataModel().Results) {
                if (pressToEditionSparse.get(pressToEdition.Press_Id) != null) {
                    List<Integer> idList = pressToEditionSparse.get(pressToEdition.Press_Id);
                    idList.add(pressToEdition.EditionAccess_Id);
                    pressToEditionSparse.put(pressToEdition.Press_Id, idList);
                } else {
                    pressToEditionSparse.put(pressToEdition.Press_Id,
                            new ArrayList<Integer>(Arrays.asList(pressToEdition.EditionAccess_Id)));
                }
            }
        }

        return pressToEditionSparse;
    }

    public static void setPressToEditionAccess(DataModel<PressToEditionAccessView> data) {
        // The count covers rows, not distinct presses, so a press listed twice that is both a
        // subscriber and for mobile adds 2. It is logged only when non-zero, and push params are
        // refreshed only when the list has rows.
        if (data != null && data.Results != null && !data.Results.isEmpty()) {
            int purchasedCount = 0;
            for (PressToEditionAccessView pressToEdition : data.Results) {
                boolean subscriber = Id2Helper.isPressSubscriber(pressToEdition.Press_Id);
                boolean forMobile = Id2Helper.isPressForMobile(pressToEdition.Press_Id);
                if (subscriber && forMobile) {
                    purchasedCount++;
                }
            }
            if (purchasedCount != 0) {
                Log.d("Purchased magazine count: " + purchasedCount);
            }

            PushParamManager.getInstance().updateMagazinePushParams();
        }
        // The field and database are updated for any input, including null or empty data.
        pressToEditionAccessDataModel = data;
        dataBaseHelper.insertPressToEditionAccess(data);
    }

    //******************************************

    //******************************************
    // RUBRIC
    //******************************************

    public static HashMap<Integer, RubricView> getRubricHashMap(int pressId) {
        HashMap<Integer, RubricView> result = null;
        // The cache holds one press's rubrics at a time. It is reused only when it is non-empty
        // and its first entry has the requested Press_Id; an empty cache always leads to a
        // database read.
        if (rubricHashMap != null && !rubricHashMap.isEmpty() && rubricHashMap.entrySet().iterator().next().getValue().Press_Id == pressId) {
            result = rubricHashMap;
        } else {
            result = dataBaseHelper.selectRubricsToHashMap(pressId);

            // A non-null result from the database replaces the cached map, even if it is for
            // another press.
            if (result != null) {
                rubricHashMap = result;
            } else {
                result = null;
            }
        }
        return result;
    }

    public static RubricView getRubric(int pressId, int rubricId) {
        RubricView result = null;

        HashMap<Integer, RubricView> rubrics;
        rubrics = EkioskContext.getRubricHashMap(pressId);
        // Null when the press has no rubrics or the rubric id is not among them.
        if (rubrics != null && !rubrics.isEmpty()) {
            result = rubrics.get(rubricId);
        }

        return result;
    }

    public static void setRubricDataModel(DataModel<RubricView> rubrics) {
        // Null or empty input is ignored. After the insert, the cache is reloaded for the press of
        // the first row.
        if (rubrics != null && rubrics.Results != null && !rubrics.Results.isEmpty()) {
            dataBaseHelper.insertRubric(rubrics);

            if (rubricHashMap != null) {
                // Clearing in place also empties any map a caller got earlier from
                // getRubricHashMap, since that is this same instance. The now-empty map fails the
                // non-empty check, so the call below reads from the database.
                rubricHashMap.clear();
            }

            rubricHashMap = getRubricHashMap(rubrics.Results.get(0).Press_Id);
        }
    }
    //******************************************

    public static SubscriptionListDataModel getSubscriptionListDataModel() {
        // Loaded through SubscriptionHelper on first use; a null result is not kept and is fetched
        // again next call.
        if (subscriptionListDataModel == null) {
            subscriptionListDataModel = SubscriptionHelper.getAllSubscriptions(getContext());
        }

        return subscriptionListDataModel;
    }

    public static boolean hasAnySubscription() {
        // Checks only that a model was obtained, not what it contains.
        return getSubscriptionListDataModel() != null;
    }

    public static NpdDatabaseHelper getNpdDatabaseHelper() {
        return npdDatabaseHelper;
    }

    //******************************************
}
