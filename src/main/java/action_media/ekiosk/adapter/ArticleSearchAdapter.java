/*
 * Drives a RecyclerView of article search results held in an ArticleSearchList model, with one
 * trailing loading row while that model reports paging in progress. The adapter registers as both
 * update listener and weak pageable listener on the model. When a page loads or an update
 * succeeds, updateList switches to the model that fired and redraws every row. Tapping a result
 * forwards its ArticleSearchView to the SearchItemClickListener given at construction.
 */
package action_media.ekiosk.adapter;

import action_media.ekiosk.R;
import action_media.ekiosk.model.content.ArticleSearchList;
import action_media.ekiosk.model.updatable.PageableModel;
import action_media.ekiosk.model.updatable.UpdatableModel;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.view.ArticleSearchView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ArticleSearchAdapter extends RecyclerView.Adapter implements PageableModel.PageableListener, UpdatableModel.OnUpdateListener<UpdatableModel> {

    /**
     * Negative view-type codes: LOAD_MORE marks the trailing loading row and SEARCH_CELL every
     * result row.
     */
    private static final int LOAD_MORE = -10;
    private static final int SEARCH_CELL = -11;

    public interface SearchItemClickListener {
        void onClick(ArticleSearchView searchView);
    }

    private ArticleSearchList searchList;
    private SearchItemClickListener listener;

    public ArticleSearchAdapter(ArticleSearchList searchList, SearchItemClickListener listener) {
        this.listener = listener;
        this.searchList = searchList;
        this.searchList.addListener(this);
        this.searchList.getPageableListeners().addWeakListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than LOAD_MORE gets a result row, and SEARCH_CELL is the only other value
        // getItemViewType returns.
        if (viewType != LOAD_MORE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_search_result, parent, false);
            return new SearchViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadMoreViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only result rows need data; the loading row's layout is static, so LOAD_MORE needs no
        // case.
        switch (getItemViewType(position)) {
            case SEARCH_CELL:
                ((SearchViewHolder) holder).setSearchResult(searchList.getItems().get(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The loading row sits one past the last result. For example, with 20 results and paging
        // in progress, position 20 is LOAD_MORE and getItemCount returns 21; once paging stops,
        // the count drops back to 20.
        if (position >= searchList.getItems().size() && searchList.isPagingInProgress()) {
            return LOAD_MORE;
        } else {
            return SEARCH_CELL;
        }
    }

    @Override
    public int getItemCount() {
        return searchList.getItems().size() + (searchList.isPagingInProgress() ? 1 : 0);
    }

    /**
     * Both model callbacks land here with the model that fired. Listeners are registered on that
     * model and the whole list is redrawn, since no per-item change information is available.
     */
    public void updateList(ArticleSearchList newList) {
        this.searchList = newList;
        this.searchList.addListener(this);
        this.searchList.getPageableListeners().addWeakListener(this);
        notifyDataSetChanged();
    }


    @Override
    public void pageLoaded(PageableModel updatableModel, boolean success, Const.ToastMessage message) {
        updateList((ArticleSearchList) updatableModel);
    }

    @Override
    public void pagingStarted(PageableModel pageableModel) {

    }

    @Override
    public void onUpdateStarted(UpdatableModel updateModel) {

    }

    @Override
    public void onUpdateSuccessful(UpdatableModel updateModel) {
        updateList((ArticleSearchList) updateModel);
    }

    @Override
    public void onUpdateFailed(UpdatableModel updateModel, Const.ToastMessage message) {

    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        private TextView numberText;
        private TextView titleText;

        public SearchViewHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.article_search_number);
            titleText = (TextView) itemView.findViewById(R.id.article_search_title);
        }

        public void setSearchResult(final ArticleSearchView articleSearch) {
            numberText.setText(articleSearch.MagazineName);

            // The date text must match the pattern exactly, with literal T and seconds;
            // parseDateTime throws IllegalArgumentException otherwise.
            DateTime dateTime = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss").parseDateTime(articleSearch.Date);
            // Const.months is indexed from zero while Joda months run from 1 to 12, hence the -1.
            // The label reads: number sign and issue number, then month name and year.
            numberText.setText(String.format("№%s, %s %s", articleSearch.Number, Const.months[dateTime.getMonthOfYear() - 1], dateTime.getYear()));

            titleText.setText(articleSearch.Title);

            // The listener is replaced on every bind, so a recycled holder reports the result it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(articleSearch);
                }
            });
        }
    }

}
