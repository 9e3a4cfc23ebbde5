/*
 * Lists a magazine's articles in a RecyclerView as title rows with an optional announce, with the
 * title color chosen from the magazine color. The constructor and setData both keep only entries
 * with non-empty Text, and they store the magazine id, press id, name and color that row clicks
 * read. Tapping a row opens the article pager at that article when online or when the issue is
 * downloaded, otherwise it shows a warning.
 */
package action_media.ekiosk.adapter;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.ArticlesPagerFragment;
import action_media.ekiosk.activity.BaseActivity;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.view.MobileMagazineView;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class MobileMagazineAdapter extends RecyclerView.Adapter<MobileMagazineAdapter.MobileMagazineViewHolder> {

    List<MobileMagazineView> mobileMagazineList;
    Integer magazineColor;
    int magazineId;
    int pressId;
    String magazineName;

    public MobileMagazineAdapter(List<MobileMagazineView> mobileMagazineList, Integer magazineColor, int magazineId, int pressId, String magazineName) {
        this.mobileMagazineList = filterMagazineList(mobileMagazineList);
        this.magazineColor = magazineColor;
        this.magazineId = magazineId;
        this.pressId = pressId;
        this.magazineName = magazineName;
    }

    /**
     * Builds a new list, so a null input gives an empty adapter and entries whose Text is null or
     * empty get no row.
     */
    private List<MobileMagazineView> filterMagazineList(List<MobileMagazineView> mobileMagazineList) {
        List<MobileMagazineView> list = new ArrayList<>();
        if (mobileMagazineList != null) {
            for (MobileMagazineView mobileMagazineView : mobileMagazineList) {
                if (mobileMagazineView.Text != null && !mobileMagazineView.Text.equals(""))
                    list.add(mobileMagazineView);
            }
        }
        return list;
    }

    @Override
    public MobileMagazineViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_article_info_popular_row, viewGroup, false);
        return new MobileMagazineViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MobileMagazineViewHolder holder, int i) {
        // Any failure while binding, such as a null magazineColor unboxed in the comparison below,
        // is caught and shown as an app error when the context is a BaseActivity, leaving the row
        // as far as it got.
        try {
            MobileMagazineView currentMobileMagazine = mobileMagazineList.get(i);

            // Any color other than white gives white titles, while magazineColor equal to
            // Color.WHITE gives dark #2E333C titles.
            holder.articleName.setTextColor(magazineColor != Color.WHITE ? Color.parseColor("#FFFFFF") : Color.parseColor("#2E333C"));
            // Html.fromHtml parses the markup and toString drops the styling, so only plain text
            // is shown.
            holder.articleName.setText(Html.fromHtml(currentMobileMagazine.Text).toString());
            holder.articleName.setVisibility(View.VISIBLE);

            // A new listener per bind captures this row's article id, so a recycled holder opens
            // the right article.
            holder.itemView.setOnClickListener(new MobileMagazineOnClickListener(currentMobileMagazine.Article_Id));

            if(currentMobileMagazine.Announce != null && !currentMobileMagazine.Announce.equals("")) {
                holder.articleAnnotation.setTextColor(Color.parseColor("#2E333C"));
                holder.articleAnnotation.setText(Html.fromHtml(currentMobileMagazine.Announce).toString());
                holder.articleAnnotation.setVisibility(View.VISIBLE);
            } else {
                // Hiding explicitly is needed because a recycled holder may still show the
                // previous row's announce.
                holder.articleAnnotation.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            if (holder.itemView.getContext() instanceof BaseActivity)
                ((BaseActivity) holder.itemView.getContext()).showMessage(Const.ToastMessage.AppError, BaseActivity.MessageType.ERROR, ex);
        }

    }

    @Override
    public int getItemCount() {
        return mobileMagazineList == null ? 0 : mobileMagazineList.size();
    }

    /**
     * Replaces the list and magazine data together and redraws all rows.
     */
    public void setData(List<MobileMagazineView> mobileMagazineList, Integer magazineColor, int magazineId, int pressId, String magazineName) {
        this.mobileMagazineList = filterMagazineList(mobileMagazineList);
        this.magazineColor = magazineColor;
        this.magazineId = magazineId;
        this.pressId = pressId;
        this.magazineName = magazineName;
        notifyDataSetChanged();
    }

    class MobileMagazineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView articleName;
        TextView articleAnnotation;

        public MobileMagazineViewHolder(View itemView) {
            super(itemView);

            articleName = (TextView) itemView.findViewById(R.id.articleName);
            articleAnnotation = itemView.findViewById(R.id.articleAnnotation);
        }

        @Override
        public void onClick(View view) {
        }
    }

    public class MobileMagazineOnClickListener implements View.OnClickListener {

        int articleId;

        public MobileMagazineOnClickListener(int articleId) {
            this.articleId = articleId;
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();

            if (context instanceof BaseActivity) {
                // The ids and name are read from the adapter at click time, so after setData a row
                // opens with the current magazine's values.
                if (EkioskContext.isOnline || EkioskContext.getDataBaseHelper().isMagazineDonloaded(magazineId) ) {
                    ((BaseActivity) context).setCurrentFragment(ArticlesPagerFragment.newInstance(MobileMagazineAdapter.this.pressId, articleId, magazineId, magazineName), false);

                } else {
                    ((BaseActivity) context).showMessage(Const.ToastMessage.NoContent, BaseActivity.MessageType.WARNING);

                }
            }

        }
    }
}
