/*
 * Plain record of public fields locating an article by press, magazine, rubric and id, with texts,
 * query and counts.
 */
package action_media.ekiosk.view;

public class ArticleSearchView {
    public int Press_Id;
    public int Magazine_Id;
    public int Rubricator_Id;
    public int Article_Id;
    public String Title;
    public String Annotation;
    public String Query;
    public Boolean GlobalAccess;
    public int Total;
    public int Number;
    public String Date;
    public String MagazineName;
    public String PressName;
}
