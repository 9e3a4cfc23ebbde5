/*
 * Static settings filled by Pushwit.init and read across the SDK.
 */
package com.zenberel.pushwit;

class PushwitConfig {
    static String senderID;
    static String appId;
    static String pushwithServerUrl;
}
