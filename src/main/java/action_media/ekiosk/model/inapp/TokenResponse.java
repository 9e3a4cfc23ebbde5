/*
 * Pairs a token string with a list of in-app entries; both fields are package-private.
 */
package action_media.ekiosk.model.inapp;

import java.util.List;

public class TokenResponse {
    List<TokenInApp> InAppList;
    String Token;
}
