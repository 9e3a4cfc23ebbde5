/*
 * Divider row placed between subscription entries; it has nothing to bind.
 */
package action_media.ekiosk.adapter.profile;

import android.view.View;

public class ProfileDividerViewHolder extends ProfileItemViewHolder {
    public ProfileDividerViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {

    }
}
