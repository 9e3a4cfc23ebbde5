/*
 * Shows a magazine's articles in a RecyclerView, with mobile-edition articles first and regular
 * articles after them, both read through the common Article type. setArticles replaces both lists
 * and the magazine. Binding then pulls per-row state from shared services: read status from the
 * database helper, rubric names from EkioskContext and favorite flags from FavoritesManager.
 * Mobile rows take the magazine color as background, with white or black text chosen for contrast.
 * Tapping a row opens ArticlesPagerFragment in the hosting BaseActivity when online or when the
 * article's content is already stored; otherwise it warns. The star toggles the favorite in place.
 */
package action_media.ekiosk.adapter;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.ArticlesPagerFragment;
import action_media.ekiosk.activity.BaseActivity;
import action_media.ekiosk.model.core.ArticleContent;
import action_media.ekiosk.model.core.FavoritesManager;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.DipUtil;
import action_media.ekiosk.util.common.GraphicUtils;
import action_media.ekiosk.view.Article;
import action_media.ekiosk.view.ArticleInfoView;
import action_media.ekiosk.view.MagazineView;
import action_media.ekiosk.view.MobileMagazineView;
import action_media.ekiosk.view.RubricView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ArticlesInfoAdapter extends RecyclerView.Adapter<ArticlesInfoAdapter.ArticlesInfoViewHolder> {
    /**
     * These types only tell the two halves of the combined list apart; onCreateViewHolder ignores
     * them and inflates the same row layout for both.
     */
    private static final int ITEM_TYPE_MOBILE_ARTICLE = 1;
    private static final int ITEM_TYPE_REGULAR_ARTICLE = 2;

    private List<MobileMagazineView> mobileArticlesList;
    private List<ArticleInfoView> articlesList;
    private MagazineView magazine;

    /**
     * Starts transparent and changes only through a magazine with a nonzero color or through
     * setMagazineColor.
     */
    private int magazineColor = Color.TRANSPARENT;

    public ArticlesInfoAdapter() {
        mobileArticlesList = new ArrayList<>();
        articlesList = new ArrayList<>();
    }

    public void setArticles(MagazineView magazine, List<MobileMagazineView> mobileArticles, List<ArticleInfoView> articles) {
        this.magazine = magazine;
        // A null list empties that half. Otherwise the caller's elements are copied into the
        // adapter's own list, so later changes to the caller's list don't reach it.
        if (mobileArticles == null) {
            mobileArticlesList = new ArrayList<>();
        } else {
            mobileArticlesList.clear();
            mobileArticlesList.addAll(mobileArticles);
        }
        if (articles == null) {
            articlesList = new ArrayList<>();
        } else {
            articlesList.clear();
            articlesList.addAll(articles);
        }
        // A color of 0, which equals Color.TRANSPARENT, leaves the previous color in place, so a
        // color given to setMagazineColor survives a later setArticles.
        if (magazine != null && magazine.getColor() != 0) {
            magazineColor = magazine.getColor();
        }
        notifyDataSetChanged();
    }

    @Override
    public ArticlesInfoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ArticlesInfoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_article_info_row, viewGroup, false));
    }

    /**
     * Positions index the concatenation of both lists. For example, with 3 mobile and 5 regular
     * articles, position 2 is the last mobile article, position 4 is articlesList.get(1), and
     * getItemCount is 8.
     */
    public Article getItem(int i) {
        if (i < mobileArticlesList.size()) {
            return mobileArticlesList.get(i);
        } else {
            return articlesList.get(i - mobileArticlesList.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mobileArticlesList.size()) {
            return ITEM_TYPE_MOBILE_ARTICLE;
        } else {
            return ITEM_TYPE_REGULAR_ARTICLE;
        }
    }

    @Override
    public void onBindViewHolder(final ArticlesInfoViewHolder holder, int position) {
        final Article article = getItem(position);
        final int articleId = article.getId();

        boolean isArticleRead = EkioskContext.getDataBaseHelper().isArticleRead(articleId);
        // The rubricator id comes only from ArticleInfoView, so it is found by matching the
        // article id in the regular list. With no match it stays 0; if ids repeat, the last match
        // wins.
        int rubricatorId = 0;
        for (ArticleInfoView ai : articlesList) {
            if (ai.getId() == article.getId()) {
                rubricatorId = ai.getRubricatorId();
            }
        }
        String rubricName = getRubricName(article.getPressId(), rubricatorId);

        Context context = holder.itemView.getContext();
        ArticlesInfoOnClickListener clickListener = new ArticlesInfoOnClickListener(context, article);

        // GraphicUtils.useWhite judges from the magazine color whether white text reads better
        // than black on it.
        int textColor;
        if (GraphicUtils.useWhite(magazineColor)) {
            textColor = Color.WHITE;
        } else {
            textColor = Color.BLACK;
        }

        // Only mobile rows are tinted with the magazine color and the contrasting text color.
        if (article.isMobileArticle()) {
            holder.articleRoot.setBackground(new ColorDrawable(magazineColor));
            holder.articleDivider.setBackgroundColor(ContextCompat.getColor(context, R.color.divider_color));
            holder.rubricName.setTextColor(textColor);
            holder.articleName.setTextColor(textColor);
            holder.articleAnnotation.setTextColor(textColor);
        }
        // Read articles are dimmed to half opacity. Both branches set alpha because holders are
        // reused between read and unread rows.
        if (isArticleRead) {
            holder.articleName.setAlpha(0.5f);
            holder.articleAnnotation.setAlpha(0.5f);
        } else {
            holder.articleName.setAlpha(1f);
            holder.articleAnnotation.setAlpha(1f);
        }

        if (TextUtils.isEmpty(rubricName)) {
            holder.rubricName.setVisibility(View.GONE);
        } else {
            holder.rubricName.setVisibility(View.VISIBLE);
            holder.rubricName.setText(rubricName);
        }
        // Position 0 is styled as a bold lead row with the rubric hidden. Other rows reset the
        // typeface and rubric visibility, because a reused holder may still carry the lead-row
        // styling.
        if (position == 0) {
            holder.articleName.setTypeface(null, Typeface.BOLD);
            holder.rubricName.setVisibility(View.GONE);
            holder.articleAnnotation.setVisibility(View.GONE);
        } else {
            holder.articleName.setTypeface(null, Typeface.NORMAL);
            holder.rubricName.setVisibility(TextUtils.isEmpty(rubricName) ? View.GONE : View.VISIBLE);
            holder.articleAnnotation.setVisibility(View.VISIBLE);
        }

        // An empty or null title hides the name view. The title keeps its HTML styling, while the
        // annotation below is flattened to plain text by toString.
        if (!TextUtils.isEmpty(article.getTitle())) {
            holder.articleName.setVisibility(View.VISIBLE);
            holder.articleName.setText(Html.fromHtml(article.getTitle()));
        } else {
            holder.articleName.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(article.getAnnotation())) {
            holder.articleAnnotation.setVisibility(View.VISIBLE);
            holder.articleAnnotation.setText(Html.fromHtml(article.getAnnotation()).toString());
        } else {
            holder.articleAnnotation.setVisibility(View.GONE);
        }
        // The icon reflects the favorite state at bind time; the star's click handler updates it
        // directly without rebinding.
        if (FavoritesManager.getInstance().isFavorite(article.getId())) {
            holder.articleStar.setImageResource(R.drawable.star);
        } else {
            holder.articleStar.setImageResource(R.drawable.star_del);
        }

        // The last row drops its divider and gets 32dp of bottom padding, converted to pixels for
        // the device by DipUtil.
        if (position == getItemCount() - 1) {
            holder.articleDivider.setVisibility(View.GONE);
            holder.itemView.setPadding(0, 0, 0, (int) DipUtil.convertDpToPixel(32));
        } else {
            holder.articleDivider.setVisibility(View.VISIBLE);
            holder.itemView.setPadding(0, 0, 0, 0);
        }

        holder.articleStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the captured articleId, so the toggle acts on the article bound when this
                // listener was set; each bind installs a fresh listener.
                if (FavoritesManager.getInstance().isFavorite(articleId)) {
                    FavoritesManager.getInstance().removeFromFavorites(articleId);
                    holder.articleStar.setImageResource(R.drawable.star_del);
                } else {
                    FavoritesManager.getInstance().addToFavorites(articleId);
                    holder.articleStar.setImageResource(R.drawable.star);
                }
            }
        });

        holder.itemView.setOnClickListener(clickListener);
    }

    /**
     * Overrides the magazine's color and redraws every row, so backgrounds and text colors follow
     * the new value.
     */
    public void setMagazineColor(int magazineColor) {
        this.magazineColor = magazineColor;
        notifyDataSetChanged();
    }

    /**
     * Returns an empty string when EkioskContext has no rubric for the press and rubricator pair,
     * which makes the row hide its rubric view.
     */
    private String getRubricName(int pressId, int rubricatorId) {
        String rubricName = "";
        RubricView rv = EkioskContext.getRubric(pressId, rubricatorId);
        if (rv != null) {
            rubricName = rv.Name;
        }
        return rubricName;
    }

    @Override
    public int getItemCount() {
        return mobileArticlesList.size() + articlesList.size();
    }

    /**
     * Holds one row's context and article. It reads the adapter's magazine only when clicked, so
     * setArticles must have set a non-null magazine before any row is tapped.
     */
    public class ArticlesInfoOnClickListener implements View.OnClickListener {
        private Article article;
        private Context context;

        public ArticlesInfoOnClickListener(Context context, Article article) {
            this.article = article;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // While online, the || skips the cache check. Offline, the article opens only if
            // ArticleContent already has data for this press, magazine and article.
            if (EkioskContext.isOnline
                    || ArticleContent.getInstance(new ArticleContent.ArticleIdentifier(article.getPressId(), magazine.getId(), article.getId())).hasData()) {
                // Navigation and messages go through BaseActivity; with any other context the
                // click does nothing.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).setCurrentFragment(
                            ArticlesPagerFragment.newInstance(
                                    article.getPressId(), article.getId(), magazine.getId(), magazine.getName()),
                            true);
                }
            } else {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showMessage(
                            v.getContext().getString(R.string.error_article_online_read),
                            BaseActivity.MessageType.WARNING);
                }
            }
        }
    }

    /**
     * Looks up the row's child views once per inflated row, so each bind reuses them without
     * repeated findViewById calls.
     */
    class ArticlesInfoViewHolder extends RecyclerView.ViewHolder {
        ViewGroup articleRoot;
        ImageView articleStar;
        TextView rubricName;
        TextView articleName;
        TextView articleAnnotation;
        View articleDivider;

        public ArticlesInfoViewHolder(View itemView) {
            super(itemView);
            articleRoot = (ViewGroup) itemView.findViewById(R.id.articleListRow);
            articleStar = (ImageView) itemView.findViewById(R.id.articleFavoriteButton);
            rubricName = (TextView) itemView.findViewById(R.id.articleRubricName);
            articleName = (TextView) itemView.findViewById(R.id.articleName);
            articleAnnotation = (TextView) itemView.findViewById(R.id.articleAnnotation);
            articleDivider = itemView.findViewById(R.id.articleDivider);
        }
    }
}
