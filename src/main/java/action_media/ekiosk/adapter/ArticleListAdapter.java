/*
 * Fills AdapterView rows with an article's title and annotation as plain text. getView reuses the
 * recycled row when one is passed in and inflates a new one otherwise. Any failure while binding
 * is reported through the hosting BaseActivity instead of being thrown.
 */
package action_media.ekiosk.adapter;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.BaseActivity;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.view.ArticleInfoView;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ArticleListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<ArticleInfoView> list;

    public ArticleListAdapter(Context context, List<ArticleInfoView> list) {
        this.context = context;
        // Keeps the caller's list rather than a copy, so changes to it only show after
        // notifyDataSetChanged.
        this.list = list;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_article_row, parent, false);
            }

            ArticleInfoView item = (ArticleInfoView) getItem(position);
            TextView articleName = (TextView) convertView.findViewById(R.id.articleName);
            // Html.fromHtml decodes entities and parses tags, and toString drops the styling, so
            // "<b>A &amp; B</b>" shows as "A & B".
            articleName.setText(Html.fromHtml(item.Title).toString());
            articleName.setTextColor(Color.parseColor("#2E333C"));

            TextView articleAnnotation = (TextView) convertView.findViewById(R.id.articleAnnotation);
            articleAnnotation.setText(Html.fromHtml(item.Annotation).toString());
            articleAnnotation.setTextColor(Color.parseColor("#2E333C"));
        } catch (Exception e) {
            // The error can only be shown when the row's context is a BaseActivity; otherwise it
            // is swallowed and the possibly half-filled row is still returned.
            if (null != convertView && convertView.getContext() instanceof BaseActivity) {
                ((BaseActivity) convertView.getContext()).showMessage(Const.ToastMessage.AppError, BaseActivity.MessageType.ERROR, e);
            }
        }
        return convertView;
    }

}
