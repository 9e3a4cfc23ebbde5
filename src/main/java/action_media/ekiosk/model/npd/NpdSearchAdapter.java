/*
 * Shows an NpdSearchList in a RecyclerView and appends one loading row while paging is in
 * progress. The adapter registers for both update and paging events on the list. Each successful
 * update or page load swaps in the list it receives and rebinds all rows. Tapping a result row
 * passes its NpdSearchResult to the SearchItemClick callback.
 */
package action_media.ekiosk.model.npd;

import action_media.ekiosk.R;
import action_media.ekiosk.adapter.LoadMoreViewHolder;
import action_media.ekiosk.model.updatable.PageableModel;
import action_media.ekiosk.model.updatable.UpdatableModel;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.util.common.TextUtils;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class NpdSearchAdapter extends RecyclerView.Adapter implements PageableModel.PageableListener, UpdatableModel.OnUpdateListener<UpdatableModel> {

    private NpdSearchList searchList;
    /**
     * Negative view type ids; only LOAD_MORE is tested, and any other type gets a search cell.
     */
    private static final int LOAD_MORE = -10;
    private static final int SEARCH_CELL = -11;
    private SearchItemClick listener;

    public interface SearchItemClick {
        void onClick(NpdSearchResult searchResult);
    }

    public NpdSearchAdapter(NpdSearchList searchList, SearchItemClick listener) {
        this.searchList = searchList;
        // Update events arrive through addListener, and paging events through a weak listener
        // registration.
        searchList.addListener(this);
        this.searchList.getPageableListeners().addWeakListener(this);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != LOAD_MORE) {
            return new SearchCellViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_npd_search_cell, parent, false)
            );
        } else {
            return new LoadMoreViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false)
            );
        }
    }

    /**
     * The loading row needs no data, and positions below the result count map straight to results.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SearchCellViewHolder) {
            ((SearchCellViewHolder) holder).setSearchResult(searchList.getItems().get(position));
        }
    }

    /**
     * For example, 50 results while paging give 51 rows, and the last row, at position 50, is the
     * loader.
     */
    @Override
    public int getItemCount() {
        return searchList.getItems().size() + (searchList.isPagingInProgress() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= searchList.getItems().size() && searchList.isPagingInProgress()) {
            return LOAD_MORE;
        }
        return SEARCH_CELL;
    }

    public void updateItems(UpdatableModel updatableModel) {
        // The model must be an NpdSearchList, or the cast throws ClassCastException; listeners are
        // registered again so that a replacement list also notifies this adapter.
        searchList = (NpdSearchList) updatableModel;
        searchList.addListener(this);
        this.searchList.getPageableListeners().addWeakListener(this);
        // notifyDataSetChanged rebinds every row because no finer change information is tracked.
        notifyDataSetChanged();
    }


    /**
     * success and message are ignored; the rebind recomputes the row count, which drops the
     * loading row once isPagingInProgress returns false.
     */
    @Override
    public void pageLoaded(PageableModel pageableModel, boolean success, Const.ToastMessage message) {
        updateItems(pageableModel);
    }


    @Override
    public void onUpdateSuccessful(UpdatableModel updatableModel) {
        updateItems(updatableModel);
    }

    /**
     * A failure leaves the rows that are shown unchanged.
     */
    @Override
    public void onUpdateFailed(UpdatableModel updatableModel, Const.ToastMessage reason) {

    }

    @Override
    public void onUpdateStarted(UpdatableModel updatableModel) {

    }

    @Override
    public void pagingStarted(PageableModel pageableModel) {

    }

    private class SearchCellViewHolder extends RecyclerView.ViewHolder {

        private TextView searchTitle;
        private TextView searchCaption;
        private TextView searchSnippet;
        private View rootView;

        public SearchCellViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            searchTitle = itemView.findViewById(R.id.npd_search_title);
            searchCaption = itemView.findViewById(R.id.npd_search_caption);
            searchSnippet = itemView.findViewById(R.id.npd_search_snippet);
        }

        public void setSearchResult(final NpdSearchResult searchResult) {
            // The title view shows the snippet caption and is hidden when that caption is empty.
            searchTitle.setVisibility(TextUtils.isEmpty(searchResult.getSnippetCaption()) ? View.GONE : View.VISIBLE);
            searchTitle.setText(Html.fromHtml(searchResult.getSnippetCaption()));

            // второстепенный заголовок
            searchCaption.setVisibility(!TextUtils.isEmpty(searchResult.getSnippetTitle()) ? View.VISIBLE : View.GONE);
            searchCaption.setText(Html.fromHtml(searchResult.getSnippetTitle()));
            // Html.fromHtml renders any markup in the snippet as styled text instead of raw tags.
            searchSnippet.setText(Html.fromHtml(searchResult.getDocSnippet()));
            // The click listener is set on every bind, so a recycled row reports the result it
            // currently shows.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(searchResult);
                }
            });
        }
    }
}
