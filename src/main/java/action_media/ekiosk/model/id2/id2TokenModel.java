/*
 * Holds a token UUID with the integer Tll alongside it.
 */
package action_media.ekiosk.model.id2;

import java.util.UUID;

public class id2TokenModel {
    public int Tll;
    public UUID Token;
}
