/*
 * Holds the static loading row shown after the search results while another page loads.
 */
package action_media.ekiosk.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
    public LoadMoreViewHolder(View itemView) {
        super(itemView);
    }
}
