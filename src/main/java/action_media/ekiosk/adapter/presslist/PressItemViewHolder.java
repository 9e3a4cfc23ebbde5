/*
 * Binds one press row: the press name is shown in dark text, and taps on the name are reported to
 * a callback as the press id.
 */
package action_media.ekiosk.adapter.presslist;

import action_media.ekiosk.R;
import action_media.ekiosk.model.content.Press;
import action_media.ekiosk.object.EkioskContext;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class PressItemViewHolder extends RecyclerView.ViewHolder {
    private TextView pressNameTextView;

    public PressItemViewHolder(View view) {
        super(view);

        pressNameTextView = view.findViewById(R.id.pressText);
    }

    /**
     * A new click listener is set on every bind and replaces the one left by the previous press,
     * so a tap always reports the press now shown. The colour lookup uses the context from
     * EkioskContext, not the view's context.
     */
    public void setPress(final Press press, final OnPressClick onPressClick) {
        Context context = EkioskContext.getContext();

        pressNameTextView.setText(press.getName());
        pressNameTextView.setTextColor(ContextCompat.getColor(context, R.color.text_dark));
        pressNameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPressClick.onClick(press.getPressId());
            }
        });
    }
}
