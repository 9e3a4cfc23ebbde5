/*
 * Sends RecyclerView's two drawing callbacks to one draw method, running it only in the callback
 * that matches the order fixed at construction. A subclass therefore paints once per pass, either
 * below the rows or above them.
 */
package action_media.ekiosk.external.components.stickyheader;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item decoration that draws either under the items (in onDraw) or over them (in onDrawOver).
 */
public abstract class PositionedDecoration extends RecyclerView.ItemDecoration {

    public enum DrawOrder {
        UNDER_ITEMS,
        OVER_ITEMS
    }

    private final DrawOrder drawOrder;

    protected PositionedDecoration(DrawOrder drawOrder) {
        this.drawOrder = drawOrder;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (drawOrder == DrawOrder.UNDER_ITEMS)
            draw(canvas, parent);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (drawOrder == DrawOrder.OVER_ITEMS)
            draw(canvas, parent);
    }

    /**
     * Receives only the canvas and the list; the RecyclerView state from the callbacks is not
     * passed on.
     */
    protected abstract void draw(Canvas canvas, RecyclerView parent);
}
