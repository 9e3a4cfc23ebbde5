package action_media.ekiosk.activity;

import action_media.ekiosk.R;
import action_media.ekiosk.model.updatable.PageableModel;
import action_media.ekiosk.model.updatable.UpdatableModel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Screen with a list of a {@link PageableModel}: it loads the model when it has no data, loads the
 * next page when the list is scrolled to its end, shows the subclass's empty layout when the
 * model has been loaded without items, and (unless the subclass turns it off) refreshes on a pull
 * down. Subclasses give the model, bind their adapter in updateView and set up
 * {@link #recyclerView} in onViewCreated.
 */
public abstract class PageableListFragment<T extends PageableModel> extends BaseFragment implements UpdatableModel.OnUpdateListener<T> {

    protected T updatableModel;
    protected RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private View emptyView;

    /**
     * Layout shown in place of the list when the model has no items.
     */
    protected abstract int getEmptyDataLayout();

    /**
     * The model the screen starts with.
     */
    protected abstract T getUpdatableModel();

    /**
     * Shows the given model's items (called when the model is replaced).
     */
    protected abstract void updateView(T updatableModel);

    protected boolean swipeRefreshEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept while the screen is in the back stack, so the results are there on return.
        updatableModel = getUpdatableModel();
        updatableModel.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        updatableModel.removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pageable_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.pageable_recycler);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Also called after a layout that changed the rows, so a short first page that
                // does not fill the screen is followed by the next one.
                loadNextPageAtEnd();
            }
        });
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pageable_swipe);
        swipeRefresh.setEnabled(swipeRefreshEnabled());
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updatableModel.update();
            }
        });
        emptyView = view.findViewById(R.id.pageable_empty);
        inflater.inflate(getEmptyDataLayout(), (ViewGroup) emptyView, true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page models append what they load, so a model is loaded once (a new query brings a new
        // model); only a model without data, also after a failed load, is loaded here.
        if (!updatableModel.hasData())
            updatableModel.update();
        refreshState();
    }

    /**
     * Puts a new model in place of the current one (a new query) and loads it.
     */
    protected void setUpdatableModel(T newModel) {
        updatableModel.removeListener(this);
        updatableModel = newModel;
        updatableModel.addListener(this);
        updateView(newModel);
        newModel.update();
        refreshState();
    }

    @Override
    public void onUpdateStarted(T updatableModel) {
        refreshState();
    }

    @Override
    public void onUpdateSuccessful(T updatableModel) {
        refreshState();
    }

    private void loadNextPageAtEnd() {
        if (!recyclerView.canScrollVertically(1) && updatableModel.hasMore()
                && !updatableModel.isPagingInProgress() && !updatableModel.isUpdateInProgress())
            updatableModel.loadNextPage();
    }

    /**
     * Empty layout once loaded without items; the pull-down spinner while updating.
     */
    private void refreshState() {
        if (getView() == null)
            return;
        boolean empty = updatableModel.hasData() && updatableModel.getItems().isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (swipeRefreshEnabled())
            swipeRefresh.setRefreshing(updatableModel.isUpdateInProgress());
    }
}
