/*
 * Shows the node list of one document, whose id is read from the arguments and whose nodes come
 * from the local database. The title is taken from the first node. The list uses a divider
 * decoration and a double-header decoration that keeps a header cache. That cache is cleared
 * whenever the search filter changes the items or the orientation changes. Tapping a node closes
 * the search bar and opens the document at that node's anchor.
 */
package action_media.ekiosk.fragment;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.BaseFragment;
import action_media.ekiosk.activity.NpdFragment;
import action_media.ekiosk.activity.WrapContentLinearLayoutManager;
import action_media.ekiosk.adapter.npd.NpdNodeListAdapter;
import action_media.ekiosk.external.components.custom.SearchBar;
import action_media.ekiosk.external.components.stickyheader.DividerDecoration;
import action_media.ekiosk.external.components.stickyheader.DoubleHeaderDecoration;
import action_media.ekiosk.model.npd.NpdListNode;
import action_media.ekiosk.object.EkioskContext;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class NpdNodeListFragment extends BaseFragment implements NpdNodeListAdapter.NodeClickListener {

    private static final String ARGUMENT_DOCUMENT_ID = "document-id";
    /**
     * The orientation the header cache was built for, starting as portrait.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private long documentId;
    private NpdNodeListAdapter adapter;
    private DoubleHeaderDecoration doubleHeaderDecoration;

    public static NpdNodeListFragment newInstance(long docId) {
        Bundle arguments = new Bundle();
        arguments.putLong(ARGUMENT_DOCUMENT_ID, docId);
        NpdNodeListFragment instance = new NpdNodeListFragment();
        instance.setArguments(arguments);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to -1 when the argument is missing.
        documentId = getArguments().getLong(ARGUMENT_DOCUMENT_ID, -1);
        List<NpdListNode> npdNodeList = EkioskContext.getNpdDatabaseHelper().getNpdListByDocumentId(documentId);
        // The title comes from the first node, so the list must not be empty.
        setTitle(npdNodeList.get(0).getTitle());
        adapter = new NpdNodeListAdapter(npdNodeList, this);
        RecyclerView recyclerView = new RecyclerView(getActivity());
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.addItemDecoration(new DividerDecoration.Builder(getContext()).setColorResource(R.color.divider_color).build());
        doubleHeaderDecoration = new DoubleHeaderDecoration(adapter);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        // Inserted at index 1, after the divider added at index 0.
        recyclerView.addItemDecoration(doubleHeaderDecoration, 1);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Cached headers belong to the old orientation, so the cache is dropped only when the
        // orientation actually changes.
        if (newConfig.orientation != orientation) {
            doubleHeaderDecoration.clearDoubleHeaderCache();
            orientation = newConfig.orientation;
        }
    }

    @Override
    protected boolean useSearchButton() {
        return true;
    }

    @Override
    protected SearchBar.QueryWatcher getSearchWatcher() {
        return new SearchBar.QueryWatcher(searchBar) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The filter is applied on every change, with no minimum length. The header cache
                // is cleared afterwards because the visible items have changed.
                adapter.applySearch(s);
                doubleHeaderDecoration.clearDoubleHeaderCache();
            }
        };
    }

    @Override
    public void onNodeClick(NpdListNode node) {
        searchBar.hideSearch();
        // The node's anchor is passed along with the document id so the document opens at that
        // node.
        setCurrentFragment(NpdFragment.newInstance(99, documentId, node.getAnchor()), true);
    }
}
