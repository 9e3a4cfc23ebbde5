/*
 * Plain record of a saved favorite: its own ids, the folder, the article's title and description,
 * and the magazine's date, number and month range.
 */
package action_media.ekiosk.view;

public class FavoriteView {
    public int Id;
    public int Bitrix_Id;
    public int Press_Id;
    public String Press_Name;
    public int Folder_Id;
    public int Article_Id;
    public String Article_Title;
    public String Article_Description;
    public int Magazine_MonthFrom;
    public int Magazine_MonthTo;
    public int Magazine_Id;
    public String Magazine_Date;
    public String Magazine_Number;
    public int SortIndex;
}
