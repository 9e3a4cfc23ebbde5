/*
 * Shows a paged list of article search results for one press, where the search text and press id
 * come from the fragment's arguments. The text typed into the search bar is debounced through a
 * main-thread handler and then replaces the list model. Each new model keeps the press id and
 * takes the new text, and the adapter is refreshed from it through updateView. Tapping a result
 * opens the article pager, and closing the search bar with no results leaves the screen.
 */
package action_media.ekiosk.fragment;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.ArticlesPagerFragment;
import action_media.ekiosk.activity.PageableListFragment;
import action_media.ekiosk.activity.WrapContentLinearLayoutManager;
import action_media.ekiosk.adapter.ArticleSearchAdapter;
import action_media.ekiosk.external.components.custom.SearchBar;
import action_media.ekiosk.external.components.stickyheader.DividerDecoration;
import action_media.ekiosk.model.content.ArticleSearchList;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.util.common.TextUtils;
import action_media.ekiosk.view.ArticleSearchView;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;

public class ArticleSearchFragment extends PageableListFragment<ArticleSearchList> implements ArticleSearchAdapter.SearchItemClickListener {

	private static final String ARGUMENT_SEARCH_QUERY = "search-query";
	private static final String ARGUMENT_PRESS_ID     = "press-id";
	/**
	 * The handler is static, so it is shared by every instance of this fragment, and
	 * removeCallbacksAndMessages(null) clears whatever any instance has posted.
	 */
	private static final Handler mainLoopHandler       = new Handler(Looper.getMainLooper());

	private ArticleSearchAdapter adapter;
	private String               searchQuery;
	/**
	 * Read once from the arguments and reused by updateSearch for every later query, so the press
	 * filter stays while the text changes.
	 */
	private int                  pressId;

	/**
	 * Both values travel in the arguments Bundle and are read back in getUpdatableModel.
	 */
	public static ArticleSearchFragment newInstance(String searchQuery, int pressId) {
		Bundle arguments = new Bundle();
		arguments.putString(ARGUMENT_SEARCH_QUERY, searchQuery);
		arguments.putInt(ARGUMENT_PRESS_ID, pressId);
		ArticleSearchFragment instance = new ArticleSearchFragment();
		instance.setArguments(arguments);
		return instance;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(getString(R.string.title_search));

		// The adapter is built on the model as it is at this moment; later models reach it through
		// updateView.
		adapter = new ArticleSearchAdapter(updatableModel, this);
		recyclerView.addItemDecoration(new DividerDecoration.Builder(getActivity()).setColorResource(R.color.divider_color).build());
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
	}

	@Override
	protected int getEmptyDataLayout() {
		return R.layout.empty_search;
	}

	@Override
	protected ArticleSearchList getUpdatableModel() {
		// Besides building the first model, this stores the query and press id in fields, and
		// updateSearch depends on pressId being set here.
		searchQuery = getArguments().getString(ARGUMENT_SEARCH_QUERY);
		pressId = getArguments().getInt(ARGUMENT_PRESS_ID);
		return new ArticleSearchList(searchQuery, pressId);
	}

	@Override
	protected void updateView(ArticleSearchList updatableModel) {
		adapter.updateList(updatableModel);
	}

	/**
	 * The running update of the old model is cancelled first so it cannot deliver late results
	 * into the list after the model is replaced. The title shows the current query.
	 */
	public void updateSearch(String searchQuery) {
		updatableModel.cancelUpdate();
		setTitle(searchQuery);
		this.searchQuery = searchQuery;
		setUpdatableModel(new ArticleSearchList(searchQuery, pressId));
	}

	@Override
	public void onClick(ArticleSearchView article) {
		searchBar.hideSearch();
		setCurrentFragment(ArticlesPagerFragment.newInstance(
				article.Press_Id,
				article.Article_Id,
				article.Magazine_Id,
				TextUtils.getMagazineFriendlyName(null, article.Date, article.Number + "")), true);
	}
	@Override
	public void onUpdateFailed(ArticleSearchList updateModel, Const.ToastMessage error) {

	}

	@Override
	protected boolean useSearchButton() {
		return true;
	}

	@Override
	protected boolean swipeRefreshEnabled() {
		return false;
	}

	@Override
	public void onSearchBarHidden() {
		super.onSearchBarHidden();
		// Leaves the search screen only when it has no results to show. The null check covers a
		// fragment that is no longer attached to an activity.
		if (getBaseActivity() != null && updatableModel.getItems().isEmpty()) {
			getBaseActivity().getSupportFragmentManager().popBackStack();
		}
	}
	@Override
	protected SearchBar.QueryWatcher getSearchWatcher() {
		return new SearchBar.QueryWatcher(searchBar) {
			@Override
			public void afterTextChanged(final Editable s) {
				super.afterTextChanged(s);
				// Pending searches are cancelled before the length check, so shortening the text
				// below 3 characters also drops a search that was already queued.
				mainLoopHandler.removeCallbacksAndMessages(null);
				if (s.length() < 3) return;
				// For example, typing "tax" queues a search 500 ms later. Typing "taxe" within
				// that time cancels it and queues a new one, so only "taxe" is searched.
				mainLoopHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						updateSearch(s.toString());
					}
				}, 500);
			}
		};
	}
}
