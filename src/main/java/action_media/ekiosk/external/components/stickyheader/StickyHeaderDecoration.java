package action_media.ekiosk.external.components.stickyheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a header above the first row of every section of a {@link StickyHeaderAdapter}, and keeps
 * the header of the topmost section pinned to the top of the list until the next section's header
 * pushes it away. Header views are created once per header id and cached.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Header id of a row that has no header.
     */
    public static final long NO_HEADER_ID = -1L;

    private final StickyHeaderAdapter adapter;
    private final Map<Long, RecyclerView.ViewHolder> headerCache = new HashMap<>();

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Drops the cached header views, so they are created and measured again (new width, new
     * data).
     */
    public void clearHeaderCache() {
        headerCache.clear();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int top = 0;
        if (position != RecyclerView.NO_POSITION && startsSection(position))
            top = getHeader(parent, position).getHeight();
        outRect.set(0, top, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || adapter.getHeaderId(position) == NO_HEADER_ID)
                continue;
            boolean starts = startsSection(position);
            // The first visible row always shows its section's header (sticky); other rows only
            // when they open a section.
            if (i > 0 && !starts)
                continue;

            View header = getHeader(parent, position);
            int top = child.getTop() + (int) child.getTranslationY() - (starts ? header.getHeight() : 0);
            if (i == 0) {
                top = Math.max(0, top);
                int nextTop = nextSectionHeaderTop(parent, i);
                if (nextTop < top + header.getHeight())
                    top = nextTop - header.getHeight();
            }
            drawHeader(canvas, parent, header, top);
        }
    }

    /**
     * Top of the header of the next section that starts among the visible rows after index i, or
     * Integer.MAX_VALUE when none does.
     */
    private int nextSectionHeaderTop(RecyclerView parent, int i) {
        for (int j = i + 1; j < parent.getChildCount(); j++) {
            View child = parent.getChildAt(j);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && startsSection(position))
                return child.getTop() + (int) child.getTranslationY() - getHeader(parent, position).getHeight();
        }
        return Integer.MAX_VALUE;
    }

    private boolean startsSection(int position) {
        long id = adapter.getHeaderId(position);
        return id != NO_HEADER_ID && (position == 0 || adapter.getHeaderId(position - 1) != id);
    }

    @SuppressWarnings("unchecked")
    private View getHeader(RecyclerView parent, int position) {
        long id = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headerCache.get(id);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            measureHeader(parent, holder.itemView);
            headerCache.put(id, holder);
        }
        return holder.itemView;
    }

    /**
     * Measures and lays out a header view, which is never attached, to the list's width.
     */
    static void measureHeader(RecyclerView parent, View header) {
        // The layout manager knows the width even while the list measures itself.
        int width = parent.getLayoutManager() != null ? parent.getLayoutManager().getWidth() : parent.getWidth();
        ViewGroup.LayoutParams params = header.getLayoutParams();
        int widthSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                parent.getPaddingLeft() + parent.getPaddingRight(),
                params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT);
        int heightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                0, params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    static void drawHeader(Canvas canvas, RecyclerView parent, View header, int top) {
        canvas.save();
        canvas.translate(parent.getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }
}
