/*
 * Callback contract for a network task reporting either success or a server error.
 */
package action_media.ekiosk.network.tasks;

import action_media.ekiosk.network.ServerError;

public interface OnCompleteListener {
    void onSuccess();
    void onError(ServerError result);
}
