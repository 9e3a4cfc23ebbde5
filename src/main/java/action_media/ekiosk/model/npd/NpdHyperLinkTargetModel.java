/*
 * Describes a link target: an existence flag, module, document, anchor and a duration in
 * milliseconds.
 */
package action_media.ekiosk.model.npd;

public class NpdHyperLinkTargetModel {
    public Boolean TargetExists;
    public Integer ModuleID;
    public Integer DocumentID;
    public String Anchor;
    public Integer DurationInMSec;
}
