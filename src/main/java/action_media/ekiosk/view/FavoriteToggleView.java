/*
 * Holds one boolean Status flag, with no other state or behavior.
 */
package action_media.ekiosk.view;

public class FavoriteToggleView {
    public boolean Status;
}
