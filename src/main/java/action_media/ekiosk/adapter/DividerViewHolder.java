/*
 * Wraps the static item_divider layout in a view holder; the private constructor leaves
 * getViewHolder as the only way to create one.
 */
package action_media.ekiosk.adapter;

import action_media.ekiosk.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class DividerViewHolder extends RecyclerView.ViewHolder {

    public static DividerViewHolder getViewHolder(Context context, ViewGroup parent) {
        return new DividerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_divider, parent, false));
    }

    private DividerViewHolder(View itemView) {
        super(itemView);
    }
}
