/*
 * Holder with one public ErrorView field, Error, and no behavior.
 */
package action_media.ekiosk.model.content;

import action_media.ekiosk.view.ErrorView;

public class ErrorModel
{
    public ErrorView Error;
}
