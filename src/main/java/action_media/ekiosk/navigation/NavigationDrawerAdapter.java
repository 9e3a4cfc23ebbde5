/*
 * Renders one drawer row per DrawerItem, tints the selected row's text and icon with the accent
 * color and the others grey, and forwards row clicks to the ClickListener. The owner moves the
 * highlight through selectDrawerItem, which rebinds every row.
 */
package action_media.ekiosk.navigation;

import action_media.ekiosk.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter for Navigation Drawer.
 */
class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.CustomViewHolder> {

    private NavigationDrawerAdapter.ClickListener clickListener;
    /**
     * MAGAZINES starts highlighted; null leaves no row highlighted, because no item equals null in
     * onBindViewHolder.
     */
    private DrawerItem selectedDrawerItem = DrawerItem.MAGAZINES;

    public NavigationDrawerAdapter(ClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public NavigationDrawerAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_navigation_drawer_row, viewGroup, false);
        return new NavigationDrawerAdapter.CustomViewHolder(v);
    }


    @Override
    public void onBindViewHolder(NavigationDrawerAdapter.CustomViewHolder customViewHolder, int i) {
        // Positions come straight from the enum order, so getItemCount must stay values().length
        // for this index to be in range.
        final DrawerItem item = DrawerItem.values()[i];
        boolean isCurrent = item.equals(selectedDrawerItem);
        int color = ContextCompat.getColor(customViewHolder.itemView.getContext(), isCurrent ? R.color.accentColor : R.color.text_grey);

        customViewHolder.title.setText(item.getTitle());
        customViewHolder.title.setTextColor(color);
        customViewHolder.iconImage.setColorFilter(color);
        customViewHolder.iconImage.setImageResource(item.getIcon());
        // The click listener is replaced at every bind, so a recycled view always reports the item
        // it currently shows.
        customViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean the listener returns is ignored here.
                clickListener.itemClicked(item);
            }
        });
    }

    public void selectDrawerItem(DrawerItem drawerItem) {
        this.selectedDrawerItem = drawerItem;
        // A full refresh is needed because both the old and the new selection change color.
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return DrawerItem.values().length;
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView iconImage;

        public CustomViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.drawer_row_text);
            iconImage = (ImageView) itemView.findViewById(R.id.drawer_row_icon);
        }
    }

    public interface ClickListener {
        boolean itemClicked(DrawerItem drawerItem);
    }

}
