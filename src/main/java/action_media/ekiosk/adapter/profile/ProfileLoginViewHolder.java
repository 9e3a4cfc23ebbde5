/*
 * Row shown in place of the name header when no profile model is loaded; it binds nothing.
 */
package action_media.ekiosk.adapter.profile;

import android.view.View;

class ProfileLoginViewHolder extends ProfileItemViewHolder{
    public ProfileLoginViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setItem(Object item) {

    }
}
