package action_media.ekiosk.external.components.stickyheader;

import static action_media.ekiosk.external.components.stickyheader.StickyHeaderDecoration.NO_HEADER_ID;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Two levels of sticky headers from a {@link DoubleHeaderAdapter}: a header above the first row
 * of every header group and, under it, a sub-header above the first row of every sub-group. The
 * topmost header and sub-header stay pinned to the top of the list until the next group pushes
 * them away. Header and sub-header views are cached by their ids.
 */
public class DoubleHeaderDecoration extends RecyclerView.ItemDecoration {

    private final DoubleHeaderAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headerCache = new HashMap<>();
    private final Map<Long, RecyclerView.ViewHolder> subHeaderCache = new HashMap<>();

    public DoubleHeaderDecoration(DoubleHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Drops the cached headers (their rows changed); sub-headers are kept.
     */
    public void clearHeaderCache() {
        headerCache.clear();
    }

    /**
     * Drops the cached headers and sub-headers.
     */
    public void clearDoubleHeaderCache() {
        headerCache.clear();
        subHeaderCache.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, position == RecyclerView.NO_POSITION ? 0 : spaceAbove(parent, position), 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION)
                continue;
            boolean startsHeader = startsHeader(position);
            boolean startsSubHeader = startsSubHeader(position);
            // The first visible row shows both levels of its group (sticky); other rows only the
            // levels they open.
            View header = adapter.getHeaderId(position) != NO_HEADER_ID && (i == 0 || startsHeader) ? getHeader(parent, position) : null;
            View subHeader = adapter.getSubHeaderId(position) != NO_HEADER_ID && (i == 0 || startsSubHeader) ? getSubHeader(parent, position) : null;
            if (header == null && subHeader == null)
                continue;
            int headerHeight = header == null ? 0 : header.getHeight();
            int subHeaderHeight = subHeader == null ? 0 : subHeader.getHeight();

            int top = child.getTop() + (int) child.getTranslationY() - spaceAbove(parent, position);
            int headerTop = top;
            int subHeaderTop = top + (startsHeader ? headerHeight : 0);
            if (i == 0) {
                headerTop = startsHeader ? Math.max(0, top) : 0;
                subHeaderTop = Math.max(headerTop + headerHeight, subHeaderTop);
                // The next group below pushes the pinned headers up: a new header moves both, a
                // new sub-header only the sub-header.
                for (int j = i + 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    if (nextPosition == RecyclerView.NO_POSITION)
                        continue;
                    int nextTop = next.getTop() + (int) next.getTranslationY() - spaceAbove(parent, nextPosition);
                    if (startsHeader(nextPosition)) {
                        int shift = Math.min(0, nextTop - Math.max(headerTop + headerHeight, subHeaderTop + subHeaderHeight));
                        headerTop += shift;
                        subHeaderTop += shift;
                        break;
                    }
                    if (startsSubHeader(nextPosition)) {
                        subHeaderTop = Math.min(subHeaderTop, nextTop - subHeaderHeight);
                        break;
                    }
                }
            }
            // The header is drawn last, so a sub-header pushed up slides under it.
            if (subHeader != null)
                StickyHeaderDecoration.drawHeader(canvas, parent, subHeader, subHeaderTop);
            if (header != null)
                StickyHeaderDecoration.drawHeader(canvas, parent, header, headerTop);
        }
    }

    /**
     * Space the headers that a row opens take above it.
     */
    private int spaceAbove(RecyclerView parent, int position) {
        int space = 0;
        if (startsHeader(position))
            space += getHeader(parent, position).getHeight();
        if (startsSubHeader(position))
            space += getSubHeader(parent, position).getHeight();
        return space;
    }

    private boolean startsHeader(int position) {
        long id = adapter.getHeaderId(position);
        return id != NO_HEADER_ID && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    /**
     * A sub-group also starts where its header group starts, even when the sub-header id goes on.
     */
    private boolean startsSubHeader(int position) {
        long id = adapter.getSubHeaderId(position);
        return id != NO_HEADER_ID && (position == 0 || adapter.getSubHeaderId(position - 1) != id
                || adapter.getHeaderId(position - 1) != adapter.getHeaderId(position));
    }

    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headerCache.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderHolder(parent);
            adapter.onBindHeaderHolder(holder, position);
            StickyHeaderDecoration.measureHeader(parent, holder.itemView);
            headerCache.put(id, holder);
        }
        return holder.itemView;
    }

    @SuppressWarnings("unchecked")
    private View getSubHeader(RecyclerView parent, int position) {
        long id = adapter.getSubHeaderId(position);
        RecyclerView.ViewHolder holder = subHeaderCache.get(id);
        if (holder == null) {
            holder = adapter.onCreateSubHeaderHolder(parent);
            adapter.onBindSubHeaderHolder(holder, position);
            StickyHeaderDecoration.measureHeader(parent, holder.itemView);
            subHeaderCache.put(id, holder);
        }
        return holder.itemView;
    }
}
