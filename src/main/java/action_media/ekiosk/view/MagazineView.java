package action_media.ekiosk.view;

import action_media.ekiosk.helper.PressHelper;
import action_media.ekiosk.model.content.Press;
import action_media.ekiosk.util.common.TextUtils;

/**
 * One issue of a press, as the content service's magazines entity sends it (Gson fills the
 * fields by their JSON names) and as the Magazine table stores it. Two instances are equal when
 * their Id is, so an issue parsed afresh matches the one kept on screen.
 */
public class MagazineView {
    public int Id;
    public int Press_Id;
    public String Number;
    /** "yyyy-MM-dd'T'HH:mm:ss"; its first four characters are the year. */
    public String Date;
    public String Name;
    /** 1 to 12, or 0 for none. */
    public int MonthFrom;
    public int MonthTo;
    public boolean GlobalAccess;
    /** Path appended to the thumbnail service address. */
    public String CoverImage;
    /** Colour sampled from the cover once it is shown; 0 until then, never stored. */
    private transient int color;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getPressId() {
        return Press_Id;
    }

    public void setPressId(int pressId) {
        Press_Id = pressId;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getMonthFrom() {
        return MonthFrom;
    }

    public void setMonthFrom(int monthFrom) {
        MonthFrom = monthFrom;
    }

    public int getMonthTo() {
        return MonthTo;
    }

    public void setMonthTo(int monthTo) {
        MonthTo = monthTo;
    }

    public boolean isGlobalAccess() {
        return GlobalAccess;
    }

    public void setGlobalAccess(boolean globalAccess) {
        GlobalAccess = globalAccess;
    }

    public String getCoverImage() {
        return CoverImage;
    }

    public void setCoverImage(String coverImage) {
        CoverImage = coverImage;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** The issue title, e.g. "№5, март 2015". */
    public String getFullName() {
        return TextUtils.getMagazineFriendlyName(MonthFrom, Date, Number);
    }

    /** Whether the press of this issue sells subscriptions, as the shipped press catalogue says. */
    public boolean isSubscribable() {
        Press press = PressHelper.INSTANCE.getPressById(Press_Id);
        return press != null && press.isSubscribable();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MagazineView && ((MagazineView) o).Id == Id;
    }

    @Override
    public int hashCode() {
        return Id;
    }
}
