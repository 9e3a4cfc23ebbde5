/*
 * Startup screen that, when the device is online, resumes saved magazine downloads, checks the
 * stored id2 token and asks RTokenManager to update when needsUpdate says so, then opens
 * MainActivity; offline it opens MainActivity at once. Token checking runs in AsyncTasks: a
 * validation call, and on error code 8 a nested prolongation call whose result is either stored or
 * ends in logout. In the online branch MainActivity is started only from checkId2Token, which
 * reaches goToFirstActivity on every path it takes.
 */
package action_media.ekiosk.activity;

import action_media.ekiosk.R;
import action_media.ekiosk.helper.Id2Helper;
import action_media.ekiosk.model.common.DownloadStatusModel;
import action_media.ekiosk.model.id2.id2BaseModel;
import action_media.ekiosk.model.id2.id2TokenModel;
import action_media.ekiosk.model.id2.id2ValidateModel;
import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.service.MagazineDownloadService;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.title_magazines);

        // The online flag picks the whole path; offline skips resuming downloads and every token
        // check.
        if (EkioskContext.isOnline) {
            restartDownloading();
            checkId2Token();
            // The update is only started here; onCreate does not wait for it before moving on.
            if (RTokenManager.getInstance().needsUpdate())
                RTokenManager.getInstance().update();
        } else {
            goToFirstActivity();
        }
    }

    /**
     * Reads every saved download status from the database and, for each, clears IsCanceled,
     * publishes it through EkioskContext and starts MagazineDownloadService with its pressId and
     * magazineId. Any exception, including one from the database read, is caught, so the splash
     * flow continues either way.
     */
    protected void restartDownloading() {
        try {
            LinkedHashMap<Integer, DownloadStatusModel> downloads = EkioskContext.getDataBaseHelper()
                    .selectDownloadStatusHashMap();
            if (downloads != null) {
                for (Map.Entry<Integer, DownloadStatusModel> entry : downloads.entrySet()) {
                    DownloadStatusModel download = entry.getValue();
                    // Clearing the flag before setDownloadStatus means the shared status no longer
                    // marks the download as cancelled when the service is started for it.
                    download.IsCanceled = false;
                    EkioskContext.setDownloadStatus(download);
                    Intent downloadIntent = new Intent(EkioskContext.getContext(), MagazineDownloadService.class)
                            .putExtra("pressId", download.PressId)
                            .putExtra("magazineId", download.MagazineId);
                    startService(downloadIntent);
                }
            }
        } catch (Exception ex) {
        }
    }

    protected void goToFirstActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Goes straight to MainActivity without a network call when there is no stored token, no
     * profile, or Id2Helper.hasAccesses() is false.
     */
    protected void checkId2Token() {
        final String id2Token = EkioskContext.getId2Token();
        if (id2Token == null || EkioskContext.getId2ProfileModel() == null || !Id2Helper.hasAccesses()) {
            goToFirstActivity();
            return;
        }

        final Id2Helper id2Helper = new Id2Helper();
        // Validation runs on a background thread; onPostExecute runs on the UI thread, where
        // showing messages and starting MainActivity happen.
        new AsyncTask<Void, Void, id2BaseModel<id2ValidateModel>>() {
            @Override
            protected id2BaseModel<id2ValidateModel> doInBackground(Void... param) {
                return id2Helper.getId2ValidateModel(id2Token);
            }

            /** Проверяет результат валидации токена; при коде 8 запрашивает продление токена */
            @Override
            protected void onPostExecute(id2BaseModel<id2ValidateModel> value) {
                // A null result or a null Error changes nothing and just continues to
                // MainActivity; Error.Code 0 also falls through both branches without action.
                if (value != null && value.Error != null) {
                    Date tempvalue = new Date();
                    if (value.Error.Code == 8)
                    {
                        // Prolongation reuses the captured id2Token. This task is only started
                        // here, and goToFirstActivity below runs right after, so the token is
                        // stored or the user logged out after MainActivity has already been
                        // launched.
                        new AsyncTask<Void, Void, id2BaseModel<id2TokenModel>>() {
                            @Override
                            protected id2BaseModel<id2TokenModel> doInBackground(Void... param) {
                                return id2Helper.getId2Token2Model(id2Token);
                            }

                            /** Сохраняет продлённый токен или выполняет выход при ошибке */
                            @Override
                            protected void onPostExecute(id2BaseModel<id2TokenModel> value) {
                                // Acts only when an Error object is present: code 0 with Data
                                // saves the token to the database and to EkioskContext, and any
                                // other code shows a prolongation failure and logs out.
                                if (value != null && value.Error != null)
                                {
                                    if (value.Error.Code == 0 && value.Data != null) {
                                        if(value.Data != null) {
                                            EkioskContext.getDataBaseHelper().insertToken(value);
                                            EkioskContext.setId2TokenModel(value);
                                        } else {
                                            showMessage(Const.ToastMessage.UserProlongationFailed, MessageType.ERROR, new Exception("id2Token: " + id2Token + " - value.Data = null"));
                                            EkioskContext.logOut();
                                        }
                                    } else {
                                        // The error text for the logged exception is looked up in
                                        // Const.id2ErrorList by the returned code.
                                        showMessage(Const.ToastMessage.UserProlongationFailed, MessageType.ERROR, new Exception("id2Token: " + id2Token + " - " + Const.id2ErrorList.get((int) value.Error.Code)));
                                        EkioskContext.logOut();
                                    }
                                }
                            }
                        }.execute();
                    } else if (value.Error.Code != 0) {
                        // Any non-zero code other than 8 shows an authorization failure and ends
                        // the session.
                        showMessage(Const.ToastMessage.UserAuthorizationFailed, MessageType.ERROR, new Exception("id2Token: " + id2Token + " - " + Const.id2ErrorList.get((int) value.Error.Code)));
                        EkioskContext.logOut();
                    }
                }

                // Reached for every validation outcome, including a null result.
                goToFirstActivity();
            }
        }.execute();
    }

}
