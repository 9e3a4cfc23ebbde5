package action_media.ekiosk.activity;

import action_media.ekiosk.util.logging.Log;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager for the app's lists. Some adapters change their data before they notify
 * (the article list behind HeaderAdapter is notified by its fragment after the change), so a
 * layout pass may meet positions that no longer exist; that pass is dropped instead of crashing
 * the app, and the following notification lays the list out again.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e("RecyclerView layout skipped: adapter data changed before notification", e);
        }
    }
}
