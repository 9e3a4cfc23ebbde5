/*
 * Holds one part's content text and a Boolean existence flag, which can be null.
 */
package action_media.ekiosk.model.npd;

public class NpdDocumentPartModel {
    public String Content;
    public Boolean DocExits;
}
