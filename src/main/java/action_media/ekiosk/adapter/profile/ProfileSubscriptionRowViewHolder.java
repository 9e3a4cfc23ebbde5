/*
 * Profile row for one subscription: it shows the press name and end date, and opens that press's
 * magazine list when tapped.
 */
package action_media.ekiosk.adapter.profile;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.BaseActivity;
import action_media.ekiosk.activity.MagazineListFragment;
import action_media.ekiosk.model.content.Press;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

class ProfileSubscriptionRowViewHolder extends ProfileItemViewHolder<Pair<Press, Date>>{
    private TextView pressName;
    private TextView dueDate;
    public ProfileSubscriptionRowViewHolder(View itemView) {
        super(itemView);
        pressName = itemView.findViewById(R.id.profile_subscription_name);
        dueDate = itemView.findViewById(R.id.profile_subscription_due);

    }

    @Override
    public void setItem(Pair<Press, Date> item) {
        final Press press = item.first;
        Date date = item.second;
        // Navigation goes through BaseActivity.setCurrentFragment, so the click listener is
        // attached only when the view's context is a BaseActivity.
        if(itemView.getContext() instanceof BaseActivity) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) (itemView.getContext())).setCurrentFragment(MagazineListFragment.newInstance(press.getPressId(), null, 0, null),true);
                }
            });
        }
        // Formats the date as a two-digit day, two-digit month and four-digit year separated by
        // dots, in the default time zone, then inserts it into the sub_due string.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        String dateText = sdf.format(date);
        pressName.setText(press.getName());
        dueDate.setText(itemView.getContext().getString(R.string.sub_due, dateText));
    }
}
