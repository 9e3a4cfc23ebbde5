/*
 * Holds a single public integer count field.
 */
package action_media.ekiosk.view;

public class CountView {
    public int Count;
}
