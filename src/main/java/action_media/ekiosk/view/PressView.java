/*
 * Plain record of a press with its type, base type, catalog, magazine count and sort index.
 */
package action_media.ekiosk.view;

public class PressView {
    public int Id;
    public int PressType_Id;
    public String PressTypeName;
    public Integer Catalog_Id;
    public int BasePressType_Id;
    public String BasePressTypeName;
    public String Name;
    public int MagazineCount;
    public int SortIndex;
}
