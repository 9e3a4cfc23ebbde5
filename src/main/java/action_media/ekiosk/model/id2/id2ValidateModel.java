/*
 * Holds only an expiration date for a validation result.
 */
package action_media.ekiosk.model.id2;

import java.util.Date;

public class id2ValidateModel {
    public Date ExpirationDate;
}
