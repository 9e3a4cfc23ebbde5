/*
 * Maps anchor strings to Integer part numbers and keeps the anchors in insertion order.
 */
package action_media.ekiosk.model.npd;

import java.util.LinkedHashMap;

public class NpdAnchorsToPartsModel {
    public LinkedHashMap<String,Integer> AnchorToPartMap;
}
