/*
 * Wraps a list of edition access records in the field AccessList.
 */
package action_media.ekiosk.model.id2;

import java.util.List;

public class id2AccessListModel {
    public List<Id2AccessModel> AccessList;
}
