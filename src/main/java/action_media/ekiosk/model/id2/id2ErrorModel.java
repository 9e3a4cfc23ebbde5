/*
 * Carries an error message, a numeric code and an activity UUID.
 */
package action_media.ekiosk.model.id2;

import java.util.UUID;

public class id2ErrorModel {
    public String Message;
    public int Code;
    public UUID ActivityID;
}
