/*
 * Tree node contract; rubrics return their child list and documents return null.
 */
package action_media.ekiosk.model.npd;

import java.util.List;

public interface NpdNode {
    List<NpdNode> getChildren();
}
