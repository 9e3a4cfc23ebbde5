package action_media.ekiosk.activity;

import action_media.ekiosk.R;
import action_media.ekiosk.adapter.FavoritesAdapter;
import action_media.ekiosk.model.core.FavoritesManager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The favourite articles, in the order they were added. A row opens its article.
 */
public class FavoriteFragment extends BaseFragment {

    private RecyclerView favoritesRecycler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        favoritesRecycler = (RecyclerView) view.findViewById(R.id.favorites_recycler);
        favoritesRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        setTitle(getString(R.string.title_favorites));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getFavorites() returns a new list and the adapter keeps the one it gets, so the list is
        // taken again each time the screen shows (favourites change on the article screens).
        favoritesRecycler.setAdapter(new FavoritesAdapter(FavoritesManager.getInstance().getFavorites()));
    }
}
