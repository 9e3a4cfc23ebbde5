/*
 * One product entry: start and end dates, a product2 number and its press ids.
 */
package action_media.ekiosk.model.id2;

import java.util.Date;
import java.util.List;

public class Id2ProductModel {
    public Date dateStart;
    public Date dateEnd;
    public int product2;

    public List<Integer> pressIds;
}
