/*
 * Top profile row that shows the signed-in user's first and last name.
 */
package action_media.ekiosk.adapter.profile;

import action_media.ekiosk.R;
import action_media.ekiosk.object.EkioskContext;

import android.view.View;
import android.widget.TextView;

class ProfileHeaderViewHolder extends ProfileItemViewHolder{
    public TextView fullName;
    public ProfileHeaderViewHolder(View itemView) {
        super(itemView);
        fullName = itemView.findViewById(R.id.profile_name);
    }

    /**
     * Ignores the item and reads the names from the stored profile model, which must be non-null;
     * the adapter adds this row only in that case.
     */
    @Override
    public void setItem(Object item) {
        fullName.setText(String.format("%1s %2s", EkioskContext.getId2ProfileModel().Data.FirstName, EkioskContext.getId2ProfileModel().Data.LastName));
    }
}
