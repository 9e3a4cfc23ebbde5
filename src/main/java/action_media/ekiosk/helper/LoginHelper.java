/*
 * Signs a user in off the UI thread by fetching a token for the given user name and password, then
 * the profile, then the product list, and for each product paging through the press ids it grants.
 * The press ids are flattened into access entries, which are saved to the database and set in
 * EkioskContext, and an integer status comes back. onPostExecute then marks the user logged in or
 * logs out, and reports to the listener on the UI thread. The error field is filled by
 * getId2ErrorText during the background calls and read afterwards in onPostExecute.
 */
package action_media.ekiosk.helper;

import action_media.ekiosk.model.content.Press;
import action_media.ekiosk.model.content.PressCatalog;
import action_media.ekiosk.model.id2.Id2AccessModel;
import action_media.ekiosk.model.id2.Id2Error;
import action_media.ekiosk.model.id2.Id2PressIdModel;
import action_media.ekiosk.model.id2.Id2PressIdsListModel;
import action_media.ekiosk.model.id2.Id2ProductModel;
import action_media.ekiosk.model.id2.Id2ProductsListModel;
import action_media.ekiosk.model.id2.id2AccessListModel;
import action_media.ekiosk.model.id2.id2BaseModel;
import action_media.ekiosk.model.id2.id2ProfileModel;
import action_media.ekiosk.model.id2.id2TokenModel;
import action_media.ekiosk.object.AuthManager;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.logging.Log;

import android.os.AsyncTask;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginHelper extends AsyncTask<String, Void, Integer> {

    /**
     * Marks ints that should hold one of the status constants below; with SOURCE retention it only
     * serves source checks and is gone at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginStatus{}

    /**
     * Success is zero and every failure status is negative.
     */
    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_FAIL = -1;
    public static final int PROFILE_INFO_FAIL = -2;
    public static final int NO_SUBSCRIPTIONS = -3;
    public static final int SUBSCRIPTION_FETCH_FAIL = -4;

    //max number of press ids to fetch per once
    private final int PRESS_ID_PAGE_SIZE = 100;
    /**
     * When a product's press id list contains this id, every press in the loaded catalogs is
     * granted instead; see getId2PressIdsByVersionId.
     */
    private final int ADMIN_PRESS_ID = 630;

    private Id2Helper id2Helper;
    private LoginListener listener;
    /**
     * Set by getId2ErrorText when a server reply carries a non-zero error code; if still null in
     * onPostExecute it is derived from the status instead.
     */
    private Id2Error error;

    /**
     * Both callbacks are called from onPostExecute, so they run on the UI thread after the
     * background work ends.
     */
    public interface LoginListener {

        void onLoginSuccess();

        void onLoginFail(@LoginStatus int loginStatus, Id2Error error);
    }

    public LoginHelper(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * params must hold the user name at index 0 and the password at index 1. A new Id2Helper is
     * created on each run.
     */
    @Override
    protected Integer doInBackground(String... params) {
        @LoginStatus int loginStatus = LOGIN_SUCCESS;
        String userName = params[0];
        String password = params[1];
        id2Helper = new Id2Helper();
        id2BaseModel<id2TokenModel> tokenModel = getId2TokenModel(userName, password);
        // A null reply, or one without Data, ends with LOGIN_FAIL and skips every later request.
        if (tokenModel == null || tokenModel.Data == null){
            loginStatus = LOGIN_FAIL;
        } else {
            id2BaseModel<id2ProfileModel> id2ProfileModel = getId2ProfileModel(tokenModel.Data.Token.toString());
            // A missing profile only records PROFILE_INFO_FAIL; the products are still fetched,
            // and a later return or the empty-access check can replace this status.
            if (id2ProfileModel == null || id2ProfileModel.Data == null) {
                loginStatus = PROFILE_INFO_FAIL;
            }
            Id2ProductsListModel productsModel = getId2ProductsListModel(tokenModel.Data.Token.toString());

            /***** no subscriptions/can't get list of subscriptions **/
            if (productsModel == null) {
                // Returning here leaves the stored and in-memory access lists as they were.
                return SUBSCRIPTION_FETCH_FAIL;
            }

            // An empty, non-null product list also returns before anything is stored.
            if (productsModel.products != null && productsModel.products.isEmpty()) {
                return NO_SUBSCRIPTIONS;
            }

            // Each product's version id (product2) is resolved to press ids with one or more paged
            // requests.
            for (Id2ProductModel product : productsModel.products) {
                List<Integer> pressIdsByVersion = getId2PressIdsByVersionId(product.product2);
                product.pressIds = pressIdsByVersion;
            }

            //now we have got all the press ids, we need to extract them, and put as ids
            ArrayList<Id2AccessModel> id2AccessModels = new ArrayList<>();

            // Example: two products with 3 and 2 press ids give five entries with ID 0 to 4, each
            // carrying its own product's start and end dates.
            int id = 0;
            for (Id2ProductModel product : productsModel.products) {
                if (product.pressIds == null) {
                    continue;
                }

                for (Integer pressId : product.pressIds) {
                    Id2AccessModel m = new Id2AccessModel();
                    m.StartDate = product.dateStart;
                    m.EndDate = product.dateEnd;
                    m.TypeId = 1;
                    m.EditionId = pressId;
                    m.ID = id++; //unique id inside of the array
                    id2AccessModels.add(m);
                }
            }

            // The entries are wrapped the same way a server access reply is, so insertAccessList
            // and setId2AccessModelList accept them like one.
            id2BaseModel<id2AccessListModel> accessListModel = new id2BaseModel<>();
            id2AccessListModel listModel = new id2AccessListModel();

            listModel.AccessList = id2AccessModels;
            accessListModel.Data = listModel;

            //put the access list into database
            EkioskContext.getDataBaseHelper().insertAccessList(accessListModel);

            //set the access list (memory based)
            EkioskContext.setId2AccessModelList(accessListModel);

            //after putting everything to the database we should check if access list is empty
            if (id2AccessModels.isEmpty()) {
                // Only this branch turns a run that got past the product checks into a failure;
                // the empty list has already been stored and set when it logs out.
                loginStatus = NO_SUBSCRIPTIONS;
                EkioskContext.logOut();
            }
        }

        return loginStatus;
    }

    /**
     * Runs on the UI thread with the value doInBackground returned. Any non-zero status,
     * PROFILE_INFO_FAIL included, logs out, so only LOGIN_SUCCESS reaches setLoggedIn.
     */
    @Override
    protected void onPostExecute(@LoginStatus Integer loginStatus) {
        super.onPostExecute(loginStatus);
        if (loginStatus == LoginHelper.LOGIN_SUCCESS) {
            AuthManager.INSTANCE.setLoggedIn();
            listener.onLoginSuccess();
        } else {
            EkioskContext.logOut();

            // error is only set when a server reply had a non-zero code; otherwise
            // Id2Error.fromCode maps the local status, for example -3 for NO_SUBSCRIPTIONS.
            if (error == null) {
                error = Id2Error.fromCode(loginStatus);
            }

            listener.onLoginFail(loginStatus, error);
        }
    }

    /**
     * On success the token is saved to the database and set in EkioskContext before being
     * returned. A reply without Data and with a non-zero code records the error through
     * getId2ErrorText. The reply is returned in every case for the caller to check.
     */
    private id2BaseModel<id2TokenModel> getId2TokenModel(String username, String password) {
        id2BaseModel<id2TokenModel> m = id2Helper.getId2TokenModel(username, password);
        if (m == null) {

        } else if (m.Data == null) {
            if (m.Error.Code != 0) {
                getId2ErrorText(m.Error.ActivityID.toString(), m.Error.Code, m.Error.Message);
            }
        } else {
            EkioskContext.getDataBaseHelper().insertToken(m);
            EkioskContext.setId2TokenModel(m);
        }
        return m;
    }

    /**
     * Same pattern as getId2TokenModel for the profile, except that the error text is also logged.
     */
    private id2BaseModel<id2ProfileModel> getId2ProfileModel(String token) {
        id2BaseModel<id2ProfileModel> m = id2Helper.getId2ProfileModel(token);
        if (m == null) {

        } else if (m.Data == null) {
            if (m.Error.Code != 0) {
                String errorText = getId2ErrorText(m.Error.ActivityID.toString(), m.Error.Code, m.Error.Message);
                Log.e("id2Error", errorText);
            }
        } else {
            EkioskContext.getDataBaseHelper().insertProfile(m);
            EkioskContext.setId2ProfileModel(m);
        }
        return m;
    }

    /**
     * Fetches the server's access list for the token, stores it and sets it in EkioskContext when
     * Data is present, and logs the error text otherwise.
     */
    private id2BaseModel<id2AccessListModel> getId2AccessListModel(String token, id2BaseModel<id2ProfileModel> profilemodel) {
        id2BaseModel<id2AccessListModel> m = id2Helper.getId2AccessListModel(token);
        if (m == null) {

        } else if (m.Data == null) {
            if (m.Error.Code != 0) {
                String errorText = getId2ErrorText(m.Error.ActivityID.toString(), m.Error.Code, m.Error.Message);
                Log.e("id2Error", errorText);
            }
        } else {
            EkioskContext.getDataBaseHelper().insertAccessList(m);
            EkioskContext.setId2AccessModelList(m);
        }
        return m;
    }

    private Id2ProductsListModel getId2ProductsListModel(String token) {
        return id2Helper.getId2ProductsListModel(token);
    }

    /**
     * Gathers the press id of every press in every catalog PressHelper holds, in catalog order
     * with duplicates kept; used when a product grants ADMIN_PRESS_ID.
     */
    private ArrayList<Integer> getAllPressIDs() {
        ArrayList<Press> presses = new ArrayList<>();
        for (PressCatalog catalog : PressHelper.INSTANCE.getCatalogs()) {
            presses.addAll(catalog.getPressList());
        }
        ArrayList<Integer> out = new ArrayList<>();
        for (Press press : presses) {
            out.add(press.getPressId());
        }
        return out;
    }

    /**
     * Pages start at 1 and hold up to PRESS_ID_PAGE_SIZE results. Ids go into a set, so duplicates
     * across pages collapse and their order is not kept.
     */
    private List<Integer> getId2PressIdsByVersionId(int id) {
        int currentPage = 1;
        Set<Integer> pressIds = new HashSet<>();
        while (true) {
            Id2PressIdsListModel v = getId2PressIdsListModel(id, currentPage, PRESS_ID_PAGE_SIZE);

            //result is somehow broken, won't parse press ids
            if (v == null || v.Results == null) {
                break;
            }

            // Meeting ADMIN_PRESS_ID ends the search at once. The ids gathered so far are merged
            // with all catalog ids and returned without reading the rest of this page or later
            // pages.
            for (Id2PressIdModel r : v.Results) {
                if (r.Press_Id == ADMIN_PRESS_ID) {
                    pressIds.addAll(getAllPressIDs());
                    return new ArrayList<>(pressIds);
                } else {
                    pressIds.add(r.Press_Id);
                }
            }

            // A short page ends the loop. Example: 230 ids arrive as 100, 100 and 30, so three
            // requests; exactly 200 ids need a third request, and its empty or null result ends
            // the loop.
            if (v.Results.size() < PRESS_ID_PAGE_SIZE) {
                break;
            }

            currentPage++;
        }

        // A null or broken first page yields an empty list, never null.
        return pressIds.isEmpty() ? new ArrayList<Integer>() : new ArrayList<>(pressIds);
    }

    private Id2PressIdsListModel getId2PressIdsListModel(int id, int currentPage, int perPage) {
        return id2Helper.getId2PressIdsListModel(id, currentPage, perPage);
    }

    /**
     * Also records the error for onPostExecute through Id2Error.fromCode. The text joins the
     * activity id, the code, the code's description from Const.id2ErrorList and the server
     * message, using an empty string when the message is null.
     */
    private String getId2ErrorText(String guid, int errorcode, String errormessage) {
        error = Id2Error.fromCode(errorcode);
        return String.format("ActivityId: %1s, Code: %2d, Description: %3s. %4s", guid, errorcode, Const.id2ErrorList.get(errorcode), (errormessage == null) ? "" : errormessage);
    }


}
