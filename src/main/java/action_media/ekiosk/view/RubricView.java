/*
 * Plain record of a rubric within a press, with path and sort number.
 */
package action_media.ekiosk.view;

public class RubricView {
    public int Id;
    public int Press_Id;
    public String Name;
    public String Annotation;
    public int SortNum;
    public String Rubrpath;
}
