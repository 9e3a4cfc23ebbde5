/*
 * Lists press catalogs from PressHelper in a RecyclerView with dividers and double sticky headers.
 * Search text filters the adapter, and tapping a press opens its magazine list. While resumed, it
 * listens to RTokenManager updates and re-sorts the list when one succeeds. The header decoration
 * caches its headers, so every change to the items or the orientation clears that cache.
 */
package action_media.ekiosk.activity;

import action_media.ekiosk.R;
import action_media.ekiosk.adapter.presslist.OnPressClick;
import action_media.ekiosk.adapter.presslist.PressListAdapter;
import action_media.ekiosk.external.components.custom.SearchBar;
import action_media.ekiosk.external.components.stickyheader.DividerDecoration;
import action_media.ekiosk.external.components.stickyheader.DoubleHeaderDecoration;
import action_media.ekiosk.external.components.stickyheader.PositionedDecoration;
import action_media.ekiosk.helper.PressHelper;
import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.model.updatable.UpdatableModel;
import action_media.ekiosk.object.Const;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Displays a recyclerview with all the catalogs and sticky headers.
 */
public class PressListFragment extends BaseFragment implements OnPressClick, UpdatableModel.OnUpdateListener<UpdatableModel> {

    private RecyclerView pressListRecycler;
    private DoubleHeaderDecoration decoration;
    /**
     * Last orientation seen; onConfigurationChanged compares against it so the cache is cleared
     * only on a real change.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private PressListAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.activity_press_list, container, false);
        pressListRecycler = (RecyclerView) rootView.findViewById(R.id.pressListRecycler);
        pressListRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        // The divider is added first and drawn under the items.
        DividerDecoration itemDecoration = new DividerDecoration.Builder(getContext())
                .setColorResource(R.color.divider_color)
                .setDrawOrder(PositionedDecoration.DrawOrder.UNDER_ITEMS)
                .build();


        pressListRecycler.addItemDecoration(itemDecoration);

        setTitle(getString(R.string.PressListHeader));

        // Runs after the divider is added, so the header decoration goes in at index 1 and draws
        // after the divider.
        configAdapter();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is registered only while resumed and removed in onPause, so updates reach
        // the adapter only while the list is on screen.
        RTokenManager.getInstance().addListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        RTokenManager.getInstance().removeListener(this);

    }

    //Creates the recyclerview adapter and its header decoration.
    private void configAdapter() {
        adapter = new PressListAdapter(PressHelper.INSTANCE.getCatalogs(), this);
        decoration = new DoubleHeaderDecoration(adapter);
        pressListRecycler.setAdapter(adapter);
        pressListRecycler.addItemDecoration(decoration, 1);
    }

    @Override
    protected SearchBar.QueryWatcher getSearchWatcher() {
        return new SearchBar.QueryWatcher(searchBar) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                adapter.applySearch(s);
                // Filtering changes which rows start a section, so cached headers would no longer
                // match.
                decoration.clearHeaderCache();
            }
        };
    }

    @Override
    protected boolean useSearchOverlay() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only an actual orientation change clears the double-header cache, so the headers are
        // rebuilt for the new layout.
        if (newConfig.orientation != orientation) {
            decoration.clearDoubleHeaderCache();
            orientation = newConfig.orientation;
        }
    }

    @Override
    public void onClick(int pressId) {
        // Search is closed before the magazine list for the tapped press is pushed.
        searchBar.hideSearch();
        setCurrentFragment(MagazineListFragment.newInstance(pressId, PressHelper.INSTANCE.getPressById(pressId).getName() ,0, null), true);
    }

    @Override
    public void onUpdateSuccessful(UpdatableModel updateModel) {
        // Sorting reorders the rows, so the header cache is cleared after it.
        adapter.sortPress();
        decoration.clearHeaderCache();
    }

    @Override
    public void onUpdateFailed(UpdatableModel updateModel, Const.ToastMessage error) {

    }

    @Override
    public void onUpdateStarted(UpdatableModel updatableModel) {

    }

    @Override
    protected boolean useSearchButton() {
        return true;
    }
}
