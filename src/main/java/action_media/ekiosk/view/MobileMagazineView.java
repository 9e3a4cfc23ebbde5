/*
 * Mobile magazine entry exposed through Article. It maps Article_Id, Text and Announce onto the
 * interface, has no rubric, and marks itself as mobile.
 */
package action_media.ekiosk.view;

public class MobileMagazineView implements Article{
    public int Id;
    public int Magazine_Id;
    public int Press_Id;
    public int Article_Id;
    public String Text;
    public String Announce;
    public String Link;

    @Override
    public int getId() {
        // Returns Article_Id, not this record's own Id.
        return Article_Id;
    }

    @Override
    public int getPressId() {
        return Press_Id;
    }

    @Override
    public int getRubricatorId() {
        return 0;
    }

    @Override
    public String getTitle() {
        return Text;
    }

    @Override
    public String getAnnotation() {
        return Announce;
    }

    @Override
    public boolean isMobileArticle() {
        return true;
    }
}
