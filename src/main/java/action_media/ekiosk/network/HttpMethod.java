/*
 * Lists the four HTTP verbs an API call descriptor can use.
 */
package action_media.ekiosk.network;

public enum  HttpMethod {
    GET, POST, DELETE, PATCH;
}
