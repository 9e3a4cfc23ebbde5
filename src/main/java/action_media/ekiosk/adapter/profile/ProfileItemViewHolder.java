/*
 * Base for profile rows: the adapter binds each row by passing its stored item to setItem.
 */
package action_media.ekiosk.adapter.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

abstract class ProfileItemViewHolder<T> extends RecyclerView.ViewHolder {
    public ProfileItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setItem(T item);
}
