/*
 * Links one press id to one edition access id.
 */
package action_media.ekiosk.view;

public class PressToEditionAccessView {
    public int Press_Id;
    public int EditionAccess_Id;
}
