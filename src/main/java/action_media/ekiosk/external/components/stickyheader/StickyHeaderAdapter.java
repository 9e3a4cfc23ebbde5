package action_media.ekiosk.external.components.stickyheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter side of {@link StickyHeaderDecoration}: consecutive rows with the same header id form a
 * section under one header; {@link StickyHeaderDecoration#NO_HEADER_ID} means a row has none.
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T holder, int position);
}
