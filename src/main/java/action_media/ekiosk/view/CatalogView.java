/*
 * Plain record of a catalog entry's id, name and sort position.
 */
package action_media.ekiosk.view;

public class CatalogView {
    public Integer Id;
    public String Name;
    public Integer SortIndex;
}
