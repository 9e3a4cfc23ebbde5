package action_media.ekiosk.external.components.custom;

import action_media.ekiosk.R;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Search field of the toolbar. Collapsed it is a search button; opened it spans the toolbar with
 * the query field, a clear button and a close button. The current screen's {@link QueryWatcher}
 * follows the query; the {@link Listener} (the activity) hears when the bar opens and closes.
 */
public class SearchBar extends LinearLayout {

    public interface Listener {
        void onSearchShown();

        void onSearchHidden();
    }

    /**
     * Watcher of the query. The base keeps the clear button in step with the text; screens
     * subclass it to search and call super first.
     */
    public static class QueryWatcher implements TextWatcher {

        private final SearchBar searchBar;

        public QueryWatcher(SearchBar searchBar) {
            this.searchBar = searchBar;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            searchBar.clearButton.setVisibility(s.length() > 0 ? VISIBLE : GONE);
        }
    }

    private final EditText queryText;
    private final ImageButton clearButton;
    private final ImageButton searchButton;
    private QueryWatcher queryWatcher;
    private Listener listener;
    private boolean shown;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        queryText = new EditText(context);
        queryText.setSingleLine();
        queryText.setHint(R.string.title_search);
        queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryText.setVisibility(GONE);
        addView(queryText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        clearButton = addButton(context, android.R.drawable.ic_input_delete, R.string.search_clear);
        clearButton.setVisibility(GONE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                queryText.setText("");
            }
        });

        searchButton = addButton(context, android.R.drawable.ic_menu_search, R.string.title_search);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shown)
                    hideSearch();
                else
                    showSearch();
            }
        });
    }

    private ImageButton addButton(Context context, int imageResId, int descriptionResId) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(imageResId);
        button.setBackground(null);
        button.setContentDescription(context.getString(descriptionResId));
        addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Makes the watcher follow the query in place of the previous one; null leaves none.
     */
    public void setQueryWatcher(QueryWatcher watcher) {
        if (queryWatcher != null)
            queryText.removeTextChangedListener(queryWatcher);
        queryWatcher = watcher;
        if (watcher != null)
            queryText.addTextChangedListener(watcher);
    }

    public boolean isSearchShown() {
        return shown;
    }

    /**
     * Opens the query field over the toolbar with the keyboard.
     */
    public void showSearch() {
        if (shown)
            return;
        shown = true;
        setExpanded(true);
        queryText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(queryText, InputMethodManager.SHOW_IMPLICIT);
        if (listener != null)
            listener.onSearchShown();
    }

    /**
     * Empties the query (the watcher sees the empty text), closes the field and the keyboard.
     */
    public void hideSearch() {
        if (!shown)
            return;
        shown = false;
        queryText.setText("");
        setExpanded(false);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(queryText.getWindowToken(), 0);
        if (listener != null)
            listener.onSearchHidden();
    }

    private void setExpanded(boolean expanded) {
        queryText.setVisibility(expanded ? VISIBLE : GONE);
        if (!expanded)
            clearButton.setVisibility(GONE);
        searchButton.setImageResource(expanded ? android.R.drawable.ic_menu_close_clear_cancel : android.R.drawable.ic_menu_search);
        // Open, the bar takes the toolbar's free width (the title's too).
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = expanded ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        }
    }
}
