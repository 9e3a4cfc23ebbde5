/*
 * Shows one level of the rubric tree, starting at the root rubric when no parent uid is given, and
 * lists the children of that rubric. The rubric is read from the local database. Tapping a rubric
 * either opens a deeper level of this fragment or, when its first child is a document, opens that
 * document's node list. While the screen is resumed it listens to the catalog singleton, starts a
 * catalog update when one is needed, and shows the update screen. The update screen is shown only
 * at the root, when the catalog has updates. Typing at least 3 characters into the search bar
 * opens the search screen.
 */
package action_media.ekiosk.fragment;

import action_media.ekiosk.activity.BaseFragment;
import action_media.ekiosk.activity.WrapContentLinearLayoutManager;
import action_media.ekiosk.adapter.npd.NpdRubricsAdapter;
import action_media.ekiosk.external.components.custom.SearchBar;
import action_media.ekiosk.model.npd.NpdCatalog;
import action_media.ekiosk.model.npd.NpdDocument;
import action_media.ekiosk.model.npd.NpdRubric;
import action_media.ekiosk.model.updatable.UpdatableModel;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class NpdListFragment extends BaseFragment implements NpdRubricsAdapter.NpdRubricListener, UpdatableModel.OnUpdateListener {

    private static final String ARGUMENT_PARENT_UID = "parent-uid";
    /**
     * The uid of the root rubric. It doubles as the default when the argument is missing.
     */
    public static final int PARENT_RUBRIC = 1;
    private static final int SEARCH_DELAY = 500;
    private long parentUid;
    public static NpdListFragment newInstance(long parentUid) {
        Bundle args = new Bundle();
        args.putLong(ARGUMENT_PARENT_UID, parentUid);
        NpdListFragment instance = new NpdListFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing argument falls back to the root, so a fragment built without newInstance shows
        // the top level.
        parentUid = getArguments().getLong(ARGUMENT_PARENT_UID, PARENT_RUBRIC);
        NpdRubric parentRubric = EkioskContext.getNpdDatabaseHelper().getNpdRubricByUid(parentUid);

        setTitle(parentRubric.getTitle());

        RecyclerView recyclerView = new RecyclerView(getActivity());
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new NpdRubricsAdapter(parentRubric.getChildren(), this));
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        NpdCatalog.getInstance().addListener(this);
        // The activity's nav bar icon is switched on every level below the root.
        if (parentUid != PARENT_RUBRIC) getBaseActivity().switchNavBarIcon(true);
        // The update check and the update-screen check both run on each resume, so returning to
        // the root after an update has finished still offers it.
        if (NpdCatalog.getInstance().needsUpdate()) {
            NpdCatalog.getInstance().update();
        }
        showUpdateScreen();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden screens (search, another level, the app in the background) do not open the
        // update screen; onResume listens again.
        NpdCatalog.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter listens to the catalog singleton; the next view makes a new one.
        ((NpdRubricsAdapter) ((RecyclerView) getView()).getAdapter()).release();
    }

    @Override
    protected boolean useSearchButton() {
        return true;
    }
    @Override
    protected SearchBar.QueryWatcher getSearchWatcher() {
        return new SearchBar.QueryWatcher(searchBar) {
            @Override
            public void afterTextChanged(final Editable s) {
                super.afterTextChanged(s);
                // Fewer than 3 characters do nothing. From 3 characters on, the overlay is hidden
                // and the search screen opens with the current text.
                if (s.length() < 3) return;
                getBaseActivity().switchShowOverlayVisibility(false);
                setCurrentFragment(NpdSearchFragment.newInstance(s.toString()), true);
            }
        };
    }

    @Override
    public void onClick(NpdRubric rubric) {
        // Stops listening before leaving, as onPause also does.
        NpdCatalog.getInstance().removeListener(this);
        // Only the first child decides the target: a document opens its node list with the search
        // bar closed, and anything else opens the next rubric level.
        if (rubric.getChildren().get(0) instanceof NpdDocument) {
            NpdDocument node = (NpdDocument) rubric.getChildren().get(0);
            searchBar.hideSearch();
            setCurrentFragment(NpdNodeListFragment.newInstance(node.getUid()), true);
        } else {
            setCurrentFragment(newInstance(rubric.getUid()));
        }
    }
    @Override
    public void onUpdateSuccessful(UpdatableModel updateModel) {
        // A finished update re-runs the same check as onResume, so the update screen appears
        // without leaving and re-entering.
        showUpdateScreen();
    }

    @Override
    public void onUpdateFailed(UpdatableModel updateModel, Const.ToastMessage error) {}

    @Override
    public void onUpdateStarted(UpdatableModel updatableModel) {}

    public void showUpdateScreen() {
        // The update screen is offered only at the root.
        if (NpdCatalog.getInstance().hasUpdates() && parentUid == PARENT_RUBRIC) {
            setCurrentFragment(new NpdUpdateFragment());
        }
    }
}
