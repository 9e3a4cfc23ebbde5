/*
 * Keeps a single shared record of the user's push-targeting attributes and sends them to Pushwit
 * as string parameters. Each public update method changes part of that state and then calls
 * updateParams, which sends the whole set again: pushID and _deviceModel once they are set, the
 * subscribed press count, the overall subscriber type, and one "press<id>" entry per known press.
 * updateMagazinePushParams rebuilds the subscription state from the full press list before
 * sending.
 */
package action_media.ekiosk.object;

import action_media.ekiosk.helper.Id2Helper;
import action_media.ekiosk.helper.PressHelper;
import action_media.ekiosk.helper.analytics.AnalyticEvent;
import action_media.ekiosk.helper.analytics.AnalyticHelper;
import action_media.ekiosk.model.content.Press;
import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.util.logging.Log;

import android.os.Bundle;

import androidx.collection.LongSparseArray;

import com.zenberel.pushwit.Pushwit;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class PushParamManager {

    private static final PushParamManager ourInstance = new PushParamManager();
    private String userID;
    private DeviceModel deviceModel;
    /**
     * Holds the number of presses with an active subscription, not a count of single purchases.
     */
    private AtomicInteger purchasesCount = new AtomicInteger(0);
    /**
     * Stays NONE until updateMagazinePushParams has run, so earlier updates send "none".
     */
    private SubscriberType subscriberType = SubscriberType.NONE;
    /**
     * Keyed by press id. Entries are overwritten on each rebuild but never removed, so a press
     * that leaves the list keeps sending its last type.
     */
    private LongSparseArray<SubscriberType> subscriptions = new LongSparseArray<>();

    public static PushParamManager getInstance() {
        return ourInstance;
    }

    private PushParamManager() {
    }

    public enum SubscriberType {
        E_MEMBER("emember"),
        IN_APP("inapp"),
        NONE("none");
        private String parameter;

        SubscriberType(String parameter) {
            this.parameter = parameter;
        }

        public String getParameter() {
            return parameter;
        }
    }

    public enum DeviceModel {
        PHONE("droid"),
        TABLET("droid tablet");
        private String parameter;

        DeviceModel(String parameter) {
            this.parameter = parameter;
        }

        public String getParameter() {
            return parameter;
        }
    }

    public void updateUserId(String userID) {
        this.userID = userID;
        updateParams();
    }

    public void updateDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        updateParams();
    }

    private void updateParams() {
        Log.d("Updating push params with: userID= " + userID + ", Purchased magazines count = " + String.valueOf(purchasesCount.get()) + ", Subscriber type = " + subscriberType.name());

        // Null fields are skipped, so pushID and _deviceModel are not sent until their update
        // methods have been given values.
        if (userID != null) {
            Pushwit.setParameter("pushID",
                                 userID);
        }
        if (deviceModel != null) {
            Pushwit.setParameter("_deviceModel",
                                 deviceModel.getParameter());
        }
        Pushwit.setParameter("purchasedMagazinesCount",
                             String.valueOf(purchasesCount.get()));
        Pushwit.setParameter("subscriberType",
                             subscriberType.getParameter());
        // For example, press 12 with an in-app subscription is sent as "press12" = "inapp".
        for (int i = 0; i < subscriptions.size(); i++) {
            Pushwit.setParameter("press" + subscriptions.keyAt(i),
                                 subscriptions.valueAt(i).getParameter());
        }
    }

    public void updateMagazinePushParams() {
        // A set, so a press id that appears more than once in the list is counted only once.
        HashSet activePressList = new HashSet<>();
        boolean memberSubscription = false, iRiverSubscription = false;

        for (Press press : PressHelper.INSTANCE.getAllPressList()) {
            // E_MEMBER requires the press to be both subscribed and marked for mobile. Failing
            // that, an RToken subscription makes it IN_APP, and otherwise NONE.
            if (Id2Helper.isPressSubscriber(press.getPressId()) && Id2Helper.isPressForMobile(press.getPressId())) {
                activePressList.add(press.getPressId());
                subscriptions.put(press.getPressId(), SubscriberType.E_MEMBER);
                memberSubscription = true;
            }
            else if (RTokenManager.getInstance().isSubscribed(press.getPressId())) {
                iRiverSubscription = true;
                activePressList.add(press.getPressId());
                subscriptions.put(press.getPressId(), SubscriberType.IN_APP);
            }
            else {
                subscriptions.put(press.getPressId(), SubscriberType.NONE);
            }
        }

        purchasesCount.set(activePressList.size());
        // E_MEMBER outranks IN_APP, so one member subscription among any number of in-app ones
        // makes the overall type E_MEMBER.
        if (memberSubscription) {
            subscriberType = SubscriberType.E_MEMBER;
        }
        else if (iRiverSubscription) {
            subscriberType = SubscriberType.IN_APP;
        }
        else {
            subscriberType = SubscriberType.NONE;
        }

        // The analytics event carries the same count that is sent as purchasedMagazinesCount.
        Bundle bundle = new Bundle();
        bundle.putInt("numberOfSubscriptions", purchasesCount.get());
        AnalyticHelper.logEvent(AnalyticEvent.SubscriptionUpdate,
                                bundle);
        updateParams();
    }
}
