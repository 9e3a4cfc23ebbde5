/*
 * Lists subscriptions in a RecyclerView built in code, with a divider decoration and a
 * StickyHeaderDecoration over SubscriptionsAdapter, and opens SubscribeFragment for the tapped
 * item. It tracks the last orientation it has seen, so the sticky header cache is cleared only
 * when the orientation actually changes.
 */
package action_media.ekiosk.fragment;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.BaseFragment;
import action_media.ekiosk.activity.SubscribeFragment;
import action_media.ekiosk.activity.WrapContentLinearLayoutManager;
import action_media.ekiosk.adapter.SubscriptionsAdapter;
import action_media.ekiosk.adapter.presslist.OnPressClick;
import action_media.ekiosk.external.components.stickyheader.DividerDecoration;
import action_media.ekiosk.external.components.stickyheader.PositionedDecoration;
import action_media.ekiosk.external.components.stickyheader.StickyHeaderDecoration;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class SubscriptionsFragment extends BaseFragment implements OnPressClick {
	private StickyHeaderDecoration decoration;
	/**
	 * Last orientation seen, starting as portrait; onConfigurationChanged compares against it and
	 * then overwrites it.
	 */
	private int orientation = Configuration.ORIENTATION_PORTRAIT;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		setTitle(getString(R.string.title_subsriptions));
		// The list itself is the fragment's root view and fills its parent.
		RecyclerView recyclerView = new RecyclerView(getActivity());
		recyclerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT));
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
		// The fragment is passed as the OnPressClick handler, so row taps arrive in onClick.
		SubscriptionsAdapter subscriptionsAdapter = new SubscriptionsAdapter(SubscriptionsFragment.this);
        decoration = new StickyHeaderDecoration(subscriptionsAdapter);
		// Drawn under the items so the divider lines sit beneath row content.
		recyclerView.addItemDecoration(new DividerDecoration.Builder(getContext())
				.setColorResource(R.color.divider_color)
				.setDrawOrder(PositionedDecoration.DrawOrder.UNDER_ITEMS).build());
		// Index 1 places the sticky header decoration after the divider in the decoration order.
		recyclerView.addItemDecoration(decoration, 1);
		recyclerView.setAdapter(subscriptionsAdapter);
		return recyclerView;
	}

	@Override
	public void onClick(int id) {
		// Passes the tapped id, with SubscribeFragment.NO_ARTICLE as the article argument.
		setCurrentFragment(SubscribeFragment.newInstance(id, SubscribeFragment.NO_ARTICLE), true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Other configuration changes leave the cache alone; only a real switch, for example
		// portrait to landscape, clears it and records the new value. The decoration is set in
		// onCreateView, so this relies on that having run.
		if (newConfig.orientation != orientation) {
            decoration.clearHeaderCache();
			orientation = newConfig.orientation;
		}
	}
}
