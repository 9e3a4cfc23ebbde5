package action_media.ekiosk;

import action_media.ekiosk.model.id2.Id2AccessModel;
import action_media.ekiosk.model.id2.id2AccessListModel;
import action_media.ekiosk.model.id2.id2BaseModel;
import action_media.ekiosk.model.id2.id2TokenModel;
import action_media.ekiosk.object.AuthManager;
import action_media.ekiosk.object.EkioskContext;

import java.util.Collections;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import replacement.ReplacementServer;

/**
 * A subscriber of a press for a year, stored as the app stores an id2 sign-in (sign-in and billing
 * are unpaid here, so only code among the tests makes one): the token and the access list, then the
 * sign-in's own follow-up, {@link AuthManager#setLoggedIn()}. Tests sign out with
 * {@link EkioskContext#logOut()}, as the models stay cached in statics.
 */
public final class Subscriber {

    private Subscriber() {
    }

    /**
     * @param contentGranted whether the content server opens the press's paid articles to the token
     */
    public static void subscribe(int pressId, boolean contentGranted) {
        id2BaseModel<id2TokenModel> token = new id2BaseModel<>();
        token.Data = new id2TokenModel();
        token.Data.Token = UUID.randomUUID();
        EkioskContext.setId2TokenModel(token);

        Id2AccessModel access = new Id2AccessModel();
        access.EditionId = pressId;
        // the press's own edition access in stubs/data/presstoeditionaccess.json
        access.EditionAccessId = 7000 + pressId;
        access.StartDate = access.CreateDate = new Date();
        access.EndDate = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365));
        id2BaseModel<id2AccessListModel> accesses = new id2BaseModel<>();
        accesses.Data = new id2AccessListModel();
        accesses.Data.AccessList = Collections.singletonList(access);
        EkioskContext.setId2AccessModelList(accesses);
        if (contentGranted) {
            ReplacementServer.grant(token.Data.Token.toString(), pressId);
        }
        AuthManager.INSTANCE.setLoggedIn();
    }
}
