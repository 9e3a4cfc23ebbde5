/*
 * Shows a catalog name as an all-caps section label, styled by default as a grey sub-header or, on
 * request, with header colours.
 */
package action_media.ekiosk.adapter.presslist;

import action_media.ekiosk.R;
import action_media.ekiosk.model.content.PressCatalog;
import action_media.ekiosk.object.EkioskContext;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class PressSubHeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView catalogName;

    public PressSubHeaderViewHolder(View subHeader) {
        super(subHeader);

        catalogName = subHeader.findViewById(R.id.pressHeaderText);
    }

    /**
     * Uses sub-header styling: gallery background with grey text.
     */
    public void setCatalog(PressCatalog catalog) {
        setCatalog(catalog, false);
    }

    /**
     * When forHeader is true the label gets the accent background with white text; when false it
     * gets the gallery background with grey text. Both colours are reset on every call, so a
     * reused label never keeps the other style.
     */
    public void setCatalog(PressCatalog catalog, boolean forHeader) {
        Context context = EkioskContext.getContext();

        catalogName.setAllCaps(true);
        catalogName.setText(catalog.getCatalogName());
        catalogName.setBackgroundResource(forHeader ? R.color.accentColor : R.color.gallery);
        catalogName.setTextColor(ContextCompat.getColor(context, forHeader ? R.color.color_white : R.color.text_grey));
    }
}
