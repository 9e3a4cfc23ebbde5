/*
 * Placeholder profile row whose bind ignores its item, so only its layout is shown.
 */
package action_media.ekiosk.adapter.profile;

import android.view.View;

public class EmptyViewHolder extends ProfileItemViewHolder {
    public EmptyViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {

    }
}
