/*
 * Keeps a strip of the line's height free below each row except the last, and fills that strip
 * with the paint colour across the list's width inside its padding. The inherited draw order
 * decides whether the strips are painted beneath or on top of the rows, and the builder sets the
 * height from screen density.
 */
package action_media.ekiosk.external.components.stickyheader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a one-dp line between rows, in the space it reserves below every row but the last.
 */
public class DividerDecoration extends PositionedDecoration {

    private final Paint paint = new Paint();
    private final int height;

    private DividerDecoration(DrawOrder drawOrder, int color, int height) {
        super(drawOrder);
        paint.setColor(color);
        this.height = height;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 5 items, positions 0 to 3 get the strip and 4 gets none; a row with no adapter
        // position, such as one being removed, gets none either.
        if (hasDivider(parent.getChildAdapterPosition(view), state.getItemCount()))
            outRect.set(0, 0, 0, height);
        else
            outRect.set(0, 0, 0, 0);
    }

    @Override
    protected void draw(Canvas canvas, RecyclerView parent) {
        // Without an adapter the count is 0, so no row qualifies and nothing is drawn.
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent.getChildAdapterPosition(child), itemCount))
                continue;
            // Adding the translation keeps the line under a row while that row animates.
            int top = child.getBottom() + (int) child.getTranslationY();
            canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height, paint);
        }
    }

    private static boolean hasDivider(int position, int itemCount) {
        return position != RecyclerView.NO_POSITION && position < itemCount - 1;
    }

    public static class Builder {

        private final Context context;
        private DrawOrder drawOrder = DrawOrder.OVER_ITEMS;
        private int color = Color.LTGRAY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDrawOrder(DrawOrder drawOrder) {
            this.drawOrder = drawOrder;
            return this;
        }

        public Builder setColorResource(int colorResource) {
            color = ContextCompat.getColor(context, colorResource);
            return this;
        }

        public DividerDecoration build() {
            // One dp rounded to whole pixels, never below 1: density 1.5 gives 2, and density 0.4
            // rounds to 0 and becomes 1.
            int height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
            return new DividerDecoration(drawOrder, color, height);
        }
    }
}
