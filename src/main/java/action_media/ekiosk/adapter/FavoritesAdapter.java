/*
 * Lists favorite articles in a RecyclerView, one row per FavoriteView in the list given at
 * construction. Each holder keeps the FavoriteView it last bound. Its star toggles that article in
 * FavoritesManager and redraws the icon from the new state. Tapping the row opens
 * ArticlesPagerFragment when online or when the article's content is already stored. Unfavoriting
 * only changes the icon; the row stays, because the list is never modified here.
 */
package action_media.ekiosk.adapter;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.ArticlesPagerFragment;
import action_media.ekiosk.activity.BaseActivity;
import action_media.ekiosk.model.core.ArticleContent;
import action_media.ekiosk.model.core.FavoritesManager;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.common.TextUtils;
import action_media.ekiosk.view.FavoriteView;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.FavoritesViewHolder> {
    private List<FavoriteView> favorites;

    /**
     * @param favorites список избранных статей
     */
    public FavoritesAdapter(List<FavoriteView> favorites) {
        // Keeps the caller's list, not a copy; getItemCount and binding read it directly.
        this.favorites = favorites;
    }

    /**
     * Handles the row click itself, while the star gets its own listener. Both read favorite,
     * which bind sets before the row is shown.
     */
    class FavoritesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FavoriteView favorite;
        TextView pressName;
        TextView magazineName;
        TextView articleName;
        TextView articleAnnotation;
        ImageView favoriteArticleImage;

        public FavoritesViewHolder(View view) {
            super(view);
            pressName = (TextView) view.findViewById(R.id.favoritePressName);
            // Text colors are fixed once at creation, since they don't depend on the bound
            // favorite.
            pressName.setTextColor(Color.parseColor("#2E333C"));

            magazineName = (TextView) view.findViewById(R.id.favoriteMagazineName);

            articleName = (TextView) view.findViewById(R.id.favoriteArticleName);
            articleName.setTextColor(Color.parseColor("#2E333C"));

            articleAnnotation = (TextView) view.findViewById(R.id.favoriteArticleAnnotation);
            articleAnnotation.setTextColor(Color.parseColor("#2E333C"));

            favoriteArticleImage = (ImageView) view.findViewById(R.id.favoriteArticleImage);
            favoriteArticleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads favorite at click time, so the toggle acts on whatever article the
                    // recycled holder currently shows.
                    if (FavoritesManager.getInstance().isFavorite(favorite.Article_Id)) {
                        FavoritesManager.getInstance().removeFromFavorites(favorite.Article_Id);
                    } else {
                        FavoritesManager.getInstance().addToFavorites(favorite.Article_Id);
                    }
                    favoriteArticleImage.setImageResource(getImageResource());
                }
            });
            view.setOnClickListener(this);
        }

        /**
         * Picks the filled or empty star from FavoritesManager's current state for the bound
         * article.
         */
        private int getImageResource() {
            if (FavoritesManager.getInstance().isFavorite(favorite.Article_Id)) {
                return R.mipmap.ic_star;
            } else {
                return R.mipmap.ic_star_del;
            }
        }

        public void bind(FavoriteView fv) {
            this.favorite = fv;
            pressName.setText(Html.fromHtml(favorite.Press_Name).toString());
            // Builds the issue label from the start month, the date and the issue number, which is
            // converted to a string first.
            String magazineFriendlyName = TextUtils.getMagazineFriendlyName(favorite.Magazine_MonthFrom, favorite.Magazine_Date, String.valueOf(favorite.Magazine_Number));
            magazineName.setText(Html.fromHtml(magazineFriendlyName).toString());

            articleName.setText(Html.fromHtml(fv.Article_Title).toString());
            articleAnnotation.setText(Html.fromHtml(fv.Article_Description).toString());
            favoriteArticleImage.setImageResource(getImageResource());
        }

        @Override
        public void onClick(View v) {
            Context context = v.getContext();
            // While online, the cache lookup is skipped. Offline, the article opens only if
            // ArticleContent already has data for this press, magazine and article.
            if (EkioskContext.isOnline || ArticleContent.getInstance(new ArticleContent.ArticleIdentifier(favorite.Press_Id, favorite.Magazine_Id, favorite.Article_Id)).hasData()) {
                if (context instanceof BaseActivity) {
                    // The label is rebuilt here because the holder keeps only the FavoriteView,
                    // not the text shown in the row.
                    String magazineFriendlyName = TextUtils.getMagazineFriendlyName(favorite.Magazine_MonthFrom, favorite.Magazine_Date, String.valueOf(favorite.Magazine_Number));
                    ((BaseActivity) context).setCurrentFragment(ArticlesPagerFragment.newInstance(favorite.Press_Id, favorite.Article_Id, magazineFriendlyName), true);
                }
            } else {
                // With no network and no stored content, the NoContent warning appears, but only
                // when the context is a BaseActivity.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showMessage(Const.ToastMessage.NoContent, BaseActivity.MessageType.WARNING);
                }
            }
        }
    }

    @Override
    public FavoritesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_article_favorite_row, viewGroup, false);
        return new FavoritesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavoritesViewHolder favoritesViewHolder, int i) {
        // Binding replaces the holder's favorite, so its existing listeners act on the new row's
        // article.
        favoritesViewHolder.bind(favorites.get(i));
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }
}
