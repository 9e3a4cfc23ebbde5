/*
 * Holds a list of press id entries in the field Results.
 */
package action_media.ekiosk.model.id2;

import java.util.List;

public class Id2PressIdsListModel {
    public List<Id2PressIdModel> Results;
}
