/*
 * Wraps the list of product entries in a single products field.
 */
package action_media.ekiosk.model.id2;

import java.util.List;

public class Id2ProductsListModel {
    public List<Id2ProductModel> products;
}
