/*
 * Wraps one press id; equality and hash code use only Press_Id, so equal ids collapse to one entry
 * in hash sets and maps.
 */
package action_media.ekiosk.model.id2;

public class Id2PressIdModel {
    public int Press_Id;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Id2PressIdModel that = (Id2PressIdModel) o;

        return Press_Id == that.Press_Id;
    }

    @Override
    public int hashCode() {
        return Press_Id;
    }
}
