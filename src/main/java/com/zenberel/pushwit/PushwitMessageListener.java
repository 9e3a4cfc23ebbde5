/*
 * Callback that receives the service context and the data map of each push message.
 */
package com.zenberel.pushwit;

import android.content.Context;

import java.util.Map;

public interface PushwitMessageListener {
    void onMessageReceived(Context context, Map<String, String> messageParams);
}
