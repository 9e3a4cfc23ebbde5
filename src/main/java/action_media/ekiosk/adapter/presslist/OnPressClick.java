/*
 * Callback through which a press row reports the id of the tapped press.
 */
package action_media.ekiosk.adapter.presslist;

public interface OnPressClick {
    void onClick(int id);
}
