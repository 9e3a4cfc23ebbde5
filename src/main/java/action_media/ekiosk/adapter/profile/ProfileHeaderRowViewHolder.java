/*
 * Section title row in the profile list; the bound item is the title text.
 */
package action_media.ekiosk.adapter.profile;

import action_media.ekiosk.R;

import android.view.View;
import android.widget.TextView;

public class ProfileHeaderRowViewHolder extends ProfileItemViewHolder<String> {
    public TextView headerRow;
    public ProfileHeaderRowViewHolder(View itemView) {
        super(itemView);
        headerRow = itemView.findViewById(R.id.profile_subscription_header);
    }

    /**
     * The adapter passes one string-resource title per section.
     */
    @Override
    public void setItem(String item) {
        headerRow.setText(item);
    }
}
