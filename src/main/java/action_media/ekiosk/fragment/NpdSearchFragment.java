/*
 * Shows a paged list of search results across documents, starting from the query in the arguments.
 * New text in the search bar is debounced on a main-thread handler, then replaces the list model,
 * and the adapter is refreshed through updateView. Tapping a result closes the search bar and
 * opens its document, and closing the search bar with no results leaves the screen.
 */
package action_media.ekiosk.fragment;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.NpdFragment;
import action_media.ekiosk.activity.PageableListFragment;
import action_media.ekiosk.activity.WrapContentLinearLayoutManager;
import action_media.ekiosk.external.components.custom.SearchBar;
import action_media.ekiosk.external.components.stickyheader.DividerDecoration;
import action_media.ekiosk.model.npd.NpdSearchAdapter;
import action_media.ekiosk.model.npd.NpdSearchList;
import action_media.ekiosk.model.npd.NpdSearchResult;
import action_media.ekiosk.object.Const;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;

public class NpdSearchFragment extends PageableListFragment<NpdSearchList> implements NpdSearchAdapter.SearchItemClick {

	/**
	 * Unlike the article search, this handler belongs to each instance, so clearing it only
	 * affects this fragment.
	 */
	private final Handler mainLoopHandler       = new Handler(Looper.getMainLooper());
	private static final String ARGUMENT_SEARCH_QUERY = "search-query";
	private NpdSearchAdapter adapter;
	private String searchQuery;

	public static NpdSearchFragment newInstance(String searchQuery) {
		Bundle arguments = new Bundle();
		arguments.putString(ARGUMENT_SEARCH_QUERY, searchQuery);
		NpdSearchFragment instance = new NpdSearchFragment();
		instance.setArguments(arguments);
		return instance;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(getString(R.string.title_search));
		adapter = new NpdSearchAdapter(updatableModel, this);
		recyclerView.addItemDecoration(new DividerDecoration.Builder(getActivity()).setColorResource(R.color.divider_color).build());
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
	}

	@Override
	protected int getEmptyDataLayout() {
		return R.layout.empty_search;
	}

	@Override
	protected NpdSearchList getUpdatableModel() {
		// The query stored here is replaced by search on every later query.
		searchQuery = getArguments().getString(ARGUMENT_SEARCH_QUERY);
		return new NpdSearchList(searchQuery);
	}

	@Override
	protected void updateView(NpdSearchList updatableModel) {
		adapter.updateItems(updatableModel);
	}

	@Override
	protected boolean useSearchButton() {
		return true;
	}

	@Override
	public void onSearchBarHidden() {
		super.onSearchBarHidden();
		// Leaves the screen only when there are no results to show. The null check covers a
		// fragment that is no longer attached to an activity.
		if (getBaseActivity() != null && updatableModel.getItems().isEmpty()) {
			getBaseActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * The old model's update is cancelled before the new model takes its place, so stale results
	 * cannot arrive after the switch.
	 */
	public void search(String searchQuery) {
		updatableModel.cancelUpdate();
		setTitle(searchQuery);
		this.searchQuery = searchQuery;
		setUpdatableModel(new NpdSearchList(searchQuery));
	}

	@Override
	public void onClick(NpdSearchResult result) {
		searchBar.hideSearch();
		setCurrentFragment(NpdFragment.newInstance(99, result.getDocumentId()), true);
	}

	@Override
	protected SearchBar.QueryWatcher getSearchWatcher() {
		return new SearchBar.QueryWatcher(searchBar) {
			@Override
			public void afterTextChanged(final Editable s) {
				super.afterTextChanged(s);
				// The length check comes before the cancel, so text shorter than 3 characters
				// leaves an already queued search in place.
				if (s.length() < 3) return;
				mainLoopHandler.removeCallbacksAndMessages(null);
				// Each change of 3 or more characters resets the 500 ms wait, so only the last
				// text typed within that window is searched.
				mainLoopHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						search(s.toString());
					}
				}, 500);
			}
		};
	}

	@Override
	public void onUpdateFailed(NpdSearchList updateModel, Const.ToastMessage error) {

	}

	@Override
	protected boolean swipeRefreshEnabled() {
		return false;
	}

}
