/*
 * Plain record pairing a numeric error code with its description.
 */
package action_media.ekiosk.view;

public class ErrorView {
    public int Code;
    public String Description;
}
