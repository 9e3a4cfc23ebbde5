/*
 * Pairs a product id with its expiry date; both fields are package-private.
 */
package action_media.ekiosk.model.inapp;

import java.util.Date;

public class TokenInApp {
    Date ExpiresDate;
    String ProductId;
}
