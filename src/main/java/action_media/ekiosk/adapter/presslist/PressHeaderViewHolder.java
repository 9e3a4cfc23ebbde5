/*
 * Holds the top-level sticky header of the press list and titles it as either the subscribed
 * section or the all-magazines section.
 */
package action_media.ekiosk.adapter.presslist;

import action_media.ekiosk.R;
import action_media.ekiosk.object.EkioskContext;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class PressHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView catalogName;

    public PressHeaderViewHolder(View header) {
        super(header);

        this.catalogName = header.findViewById(R.id.pressHeaderText);
    }

    /**
     * Background colour and all-caps are set on every bind rather than in the constructor; true
     * selects title_my_magazines, false selects title_all_magazines.
     */
    public void setHeaderName(boolean isSubscribed) {
        catalogName.setBackgroundColor(ContextCompat.getColor(EkioskContext.getContext(), R.color.accentColor));
        catalogName.setAllCaps(true);

        if (isSubscribed) {
            catalogName.setText(R.string.title_my_magazines);
        } else {
            catalogName.setText(R.string.title_all_magazines);
        }
    }
}
