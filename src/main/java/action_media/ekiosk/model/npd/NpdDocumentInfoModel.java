/*
 * Describes a document: its name, part count, existence flag and several text fields. Every field
 * is an object type and can be null.
 */
package action_media.ekiosk.model.npd;

public class NpdDocumentInfoModel {
    public String DocumentName;
    public Integer Parts;
    public Boolean DocExists;
    public String Numbers;
    public String Toc;
    public Integer AnchoredPart;
    public String Lobbies;
    public String Attributes;
}
