/*
 * Talks to an account service over HTTP for the app. Most instance methods build an ordered
 * parameter map, sign it with an MD5 hash over the app id and secret, fetch the reply through
 * NetUtils, and parse it into a model with JsonUtils. Each of these returns null if any step
 * throws. Login yields a token, which the profile, access, validate, token-exchange and product
 * calls then take as input. The static methods read the access list held by EkioskContext to
 * answer per-edition subscription questions, so they return null or false until that list has been
 * set there.
 */
package action_media.ekiosk.helper;

import action_media.ekiosk.model.id2.Id2AccessModel;
import action_media.ekiosk.model.id2.Id2PressIdsListModel;
import action_media.ekiosk.model.id2.Id2ProductsListModel;
import action_media.ekiosk.model.id2.id2AccessListModel;
import action_media.ekiosk.model.id2.id2BaseModel;
import action_media.ekiosk.model.id2.id2ProfileModel;
import action_media.ekiosk.model.id2.id2TokenModel;
import action_media.ekiosk.model.id2.id2ValidateModel;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.common.JsonUtils;
import action_media.ekiosk.util.common.NetUtils;
import action_media.ekiosk.util.common.SecureUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Id2Helper {
    /**
     * Shared endpoint for the signed mobile calls; the "method" parameter selects which operation
     * the service runs.
     */
    private static final String id2MobileApiUrl = "https://accounts.example/api/rest/mobile";
    private static final String appId = "YOUR_APP_ID";
    /**
     * Never sent as a parameter; it is only appended to the hash input in Sign and getSign, so the
     * server can check the signature without the secret travelling.
     */
    private static final String appSecret = "YOUR_APP_SECRET";

    public Id2Helper() {

    }

    /**
     * Logs in with the user's credentials and returns the parsed token model, or null on any
     * network or parse failure; callers cannot tell these cases apart.
     */
    public id2BaseModel<id2TokenModel> getId2TokenModel(String userName, String password) {
        id2BaseModel<id2TokenModel> result = null;
        try {
            // Формируем параметры
            LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
            urlParams.put("appid", appId);
            urlParams.put("deviceid", EkioskContext.getAndroidId());
            urlParams.put("format", "xml");
            urlParams.put("login", userName);
            urlParams.put("method", "login");
            urlParams.put("pass", password);
            // Signed at this point, so useragent, rand and sig are added afterwards and stay
            // outside the hash. Because Sign walks the LinkedHashMap in insertion order, moving
            // any put above this line changes the signature.
            String signString = Sign(urlParams, appId, null, appSecret);
            urlParams.put("useragent", EkioskContext.getUserAgent());
            // A fresh random value per request, outside the signature.
            urlParams.put("rand", UUID.randomUUID().toString());
            urlParams.put("sig", signString);
            String jsonResponse = NetUtils.getJsonRowFromUrl(id2MobileApiUrl, urlParams);
            Type type = new TypeToken<id2BaseModel<id2TokenModel>>() {
            }.getType();
            result = JsonUtils.jsonRowToModel(type, jsonResponse);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Fetches the profile for a token. The signature covers appid, format, method and token in
     * that order.
     */
    public id2BaseModel<id2ProfileModel> getId2ProfileModel(String token) {
        id2BaseModel<id2ProfileModel> result = null;
        try {
            // Формируем параметры
            LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
            urlParams.put("appid", appId);
            urlParams.put("format", "xml");
            urlParams.put("method", "getprofile");
            urlParams.put("token", token);
            // Sig is added only after signing, so it never appears in its own hash input.
            String sig = Sign(urlParams, appId, null, appSecret);
            urlParams.put("sig", sig);
            String jsonResponse = NetUtils.getJsonRowFromUrl(id2MobileApiUrl, urlParams);
            Type type = new TypeToken<id2BaseModel<id2ProfileModel>>() {
            }.getType();
            result = JsonUtils.jsonRowToModel(type, jsonResponse);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Returns the same model type that EkioskContext.getId2AccessModelList hands to the static
     * subscription checks below.
     */
    public id2BaseModel<id2AccessListModel> getId2AccessListModel(String token) {
        id2BaseModel<id2AccessListModel> result = null;
        try {
            // Формируем параметры
            LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
            urlParams.put("appid", appId);
            urlParams.put("format", "xml");
            urlParams.put("method", "getaccess");
            urlParams.put("token", token);
            String sig = Sign(urlParams, appId, null, appSecret);
            urlParams.put("sig", sig);
            String jsonResponse = NetUtils.getJsonRowFromUrl(id2MobileApiUrl, urlParams);
            Type type = new TypeToken<id2BaseModel<id2AccessListModel>>() {
            }.getType();
            result = JsonUtils.jsonRowToModel(type, jsonResponse);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Uses a different endpoint from the mobile calls. The parameters travel as URL path segments
     * instead of a query map, and the signature comes from the double-hash getSign.
     */
    public Id2ProductsListModel getId2ProductsListModel(String token) {
        Id2ProductsListModel result = null;
        try {
            // Формируем параметры
            LinkedHashMap<String, String> urlParams = new LinkedHashMap<>();
            // Hyphens are stripped so the value is plain hex. The same string goes into the signed
            // map and the path, so both sides hash identical input.
            String randomValue = UUID.randomUUID().toString().replace("-", "");
            urlParams.put("appid", appId);
            urlParams.put("rand", randomValue);
            urlParams.put("token", token);
            // Path order is app id, token, random value, then signature; the map above is in the
            // order appid, rand, token, which is what getSign hashes.
            String jsonUrl = "https://accounts.example/api/product/user/"
                    + appId
                    + "/" + token + "/"
                    + randomValue + "/"
                    + getSign(urlParams, appId, appSecret);
            String jsonResponse = NetUtils.getJsonRowFromUrl(jsonUrl);
            Type type = new TypeToken<Id2ProductsListModel>() {
            }.getType();
            result = JsonUtils.jsonRowToModel(type, jsonResponse);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Unsigned and token-free. The id, offset and limit are formatted straight into the path; for
     * example, productId 7, offset 0 and limit 20 end the URL with "version_id=7/range=0;20".
     * Unlike its siblings it prints the stack trace before returning null.
     */
    public Id2PressIdsListModel getId2PressIdsListModel(int productId, int offset, int limit) {
        Id2PressIdsListModel result = null;
        String jsonUrl = String.format("https://catalog.example/?mobile/json/presstoproduct/version_id=%1$d/range=%2$d;%3$d",
                productId, offset, limit);

        try {
            String jsonResponse = NetUtils.getJsonRowFromUrl(jsonUrl);
            Type type = new TypeToken<Id2PressIdsListModel>() {
            }.getType();
            result = JsonUtils.jsonRowToModel(type, jsonResponse);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Asks the service whether the token is still valid, using the same signed pattern as
     * getprofile.
     */
    public id2BaseModel<id2ValidateModel> getId2ValidateModel(String token) {
        id2BaseModel<id2ValidateModel> result = null;
        try {
            // Формируем параметры
            LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
            urlParams.put("appid", appId);
            urlParams.put("format", "xml");
            urlParams.put("method", "validate");
            urlParams.put("token", token);
            String sig = Sign(urlParams, appId, null, appSecret);
            urlParams.put("sig", sig);
            String jsonResponse = NetUtils.getJsonRowFromUrl(id2MobileApiUrl, urlParams);
            Type type = new TypeToken<id2BaseModel<id2ValidateModel>>() {
            }.getType();
            result = JsonUtils.jsonRowToModel(type, jsonResponse);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Exchanges an existing token for a new token model bound to this device.
     */
    public id2BaseModel<id2TokenModel> getId2Token2Model(String token) {
        id2BaseModel<id2TokenModel> result = null;
        try {
            // Формируем параметры
            LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
            urlParams.put("appid", appId);
            urlParams.put("deviceid", EkioskContext.getAndroidId());
            urlParams.put("format", "xml");
            urlParams.put("method", "gettoken2");
            urlParams.put("token", token);
            urlParams.put("platformid", "5"); // Указан код мобильной платформы
            // A non-null platform part selects Sign's second branch, placing this string between
            // the app id and the secret in the hash input.
            String sig = Sign(urlParams, appId, "action_media.ekiosk", appSecret);
            urlParams.put("sig", sig);
            String jsonResponse = NetUtils.getJsonRowFromUrl(id2MobileApiUrl, urlParams);
            Type type = new TypeToken<id2BaseModel<id2TokenModel>>() {
            }.getType();
            result = JsonUtils.jsonRowToModel(type, jsonResponse);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Joins each key and value in insertion order, lowercases that text, then appends the app id,
     * the optional platform part and the secret without lowercasing them, and hashes the result.
     * For example, appid=Ab and method=Login give "appidabmethodlogin" + "Ab" + secret. A null
     * value is appended as the text "null".
     */
    protected String Sign(LinkedHashMap<String, String> sigParams, String id2AppId, String platformIdPart, String appSecret) {
        StringBuilder signTextBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : sigParams.entrySet()) {
            signTextBuilder.append(entry.getKey());
            signTextBuilder.append(entry.getValue());
        }
        return (platformIdPart == null
                ? SecureUtils.GetMd5Hash(signTextBuilder.toString().toLowerCase() + id2AppId + appSecret)
                : SecureUtils.GetMd5Hash(signTextBuilder.toString().toLowerCase() + id2AppId + platformIdPart + appSecret));
    }

    /**
     * Double hash: the inner MD5 covers the lowercased key/value text plus the app id, and the
     * outer MD5 covers that hex digest plus the secret. No platform part is used here.
     */
    protected String getSign(LinkedHashMap<String, String> sigParams, String id2AppId, String appSecret) {
        StringBuilder signTextBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : sigParams.entrySet()) {
            signTextBuilder.append(entry.getKey());
            signTextBuilder.append(entry.getValue());
        }
        return SecureUtils.GetMd5Hash(
                SecureUtils.GetMd5Hash(signTextBuilder.toString().toLowerCase() + id2AppId)
                        + appSecret);
    }


    /**
     * Returns the latest EndDate among access entries whose EditionId matches, but only while that
     * date is still in the future. If entries end at T1 < T2 and now lies between them, T2 is
     * returned; once now passes T2, null is returned. It also returns null when the access list is
     * not set.
     */
    public static Date getPressSubscribeDateEnd(int pressId) {
        id2BaseModel<id2AccessListModel> accessModel = EkioskContext.getId2AccessModelList();
        if (accessModel != null && accessModel.Data != null && accessModel.Data.AccessList != null) {
            Date res = null;
            for (Id2AccessModel item : EkioskContext.getId2AccessModelList().Data.AccessList) {
                if (item.EditionId == pressId) {
                    Date tmp = item.EndDate;
                    if (res == null || (res != null && tmp.after(res))) {
                        res = tmp;
                    }
                }
            }
            // An expired latest end date counts as no subscription at all.
            if(res!=null && new Date().before(res)) return res;
        }
        return null;
    }

    /**
     * True only when an unexpired end date exists for the edition.
     */
    public static boolean isPressSubscriber(int pressId) {
        return getPressSubscribeDateEnd(pressId) != null;
    }

    /**
     * Requires only that some access list is loaded and that PressHelper knows the press; it does
     * not look at the individual access entries.
     */
    public static boolean isPressForMobile(int pressId) {
        return hasAccesses() && PressHelper.INSTANCE.getPressById(pressId) != null;
    }

    /**
     * Null-checks each level of the chain, so callers can dereference Data.AccessList after a true
     * result.
     */
    public static boolean hasAccesses() {
        return EkioskContext.getId2AccessModelList() != null
                && EkioskContext.getId2AccessModelList().Data != null
                && EkioskContext.getId2AccessModelList().Data.AccessList != null;
    }

    /**
     * Joins every EditionAccessId with ";", so ids 12, 40 and 7 give "12;40;7". An empty list
     * gives "", and null is returned when the context model or its Data is null.
     */
    public static String getEditionAccessIds() {
        String result = null;
        if(EkioskContext.getId2AccessModelList() != null && EkioskContext.getId2AccessModelList().Data != null){
            StringBuilder editionAccessIdsBuilder = new StringBuilder();
            for(Id2AccessModel item : EkioskContext.getId2AccessModelList().Data.AccessList) {
                // The first id is written without a leading separator, and each later id is
                // preceded by ";".
                if(editionAccessIdsBuilder.length() == 0){
                    editionAccessIdsBuilder.append(String.valueOf(item.EditionAccessId));
                }
                else {
                    editionAccessIdsBuilder.append(";");
                    editionAccessIdsBuilder.append(String.valueOf(item.EditionAccessId));
                }
            }
            result = editionAccessIdsBuilder.toString();
        }
        return  result;
    }
}
