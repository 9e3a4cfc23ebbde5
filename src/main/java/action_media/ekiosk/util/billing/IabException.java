package action_media.ekiosk.util.billing;

/**
 * A billing call that could not be made, with the result that says why.
 */
public class IabException extends Exception {
    public IabException(IabResult result) {
        super(result.toString());
    }
}
