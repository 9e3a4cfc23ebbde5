package action_media.ekiosk.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts one fixed header view at position 0 in front of another adapter's rows: row i of the
 * wrapped adapter is shown at position i + 1, and its change notifications are passed on with that
 * shift.
 */
public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the header row; the wrapped adapter's own types are passed through.
     */
    private static final int HEADER_VIEW_TYPE = Integer.MIN_VALUE;

    private final View header;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    @SuppressWarnings("unchecked")
    public HeaderAdapter(View header, RecyclerView.Adapter adapter) {
        this.header = header;
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView moves one item at a time
                notifyItemMoved(fromPosition + 1, toPosition + 1);
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER_VIEW_TYPE : adapter.getItemViewType(position - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != HEADER_VIEW_TYPE)
            return adapter.onCreateViewHolder(parent, viewType);
        // A header inflated without a parent has no size of its own: it fills the list's height,
        // and the wrapped rows follow below it.
        if (header.getLayoutParams() == null)
            header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // There is one header view; a holder made again for it takes it from the old place.
        if (header.getParent() != null)
            ((ViewGroup) header.getParent()).removeView(header);
        return new RecyclerView.ViewHolder(header) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header view is filled by its owner; only the wrapped rows are bound here.
        if (position > 0)
            adapter.onBindViewHolder(holder, position - 1);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + 1;
    }
}
