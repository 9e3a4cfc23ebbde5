/*
 * Firebase messaging service that passes the data payload of each received push message, with the
 * service itself as the Context, to every listener registered through Pushwit.
 */
package com.zenberel.pushwit;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushwitIntentService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> params = remoteMessage.getData();

        for (String value : params.values()) {
            System.out.println(value);
        }

        // The listener list is created by Pushwit.init.
        for (PushwitMessageListener listener : Pushwit.getListeners()) {
            listener.onMessageReceived(this, remoteMessage.getData());
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }
}
