/*
 * Lists, with sticky headers, the presses the user can still subscribe to, grouped under their
 * catalogs. The list is built once in the constructor from PressHelper's catalogs, so it is a
 * snapshot that does not follow later subscriptions. Rows and headers index the same pressList,
 * and a header is bound from PressHelper's catalog map by the row's catalog id.
 */
package action_media.ekiosk.adapter;

import action_media.ekiosk.R;
import action_media.ekiosk.adapter.presslist.OnPressClick;
import action_media.ekiosk.adapter.presslist.PressItemViewHolder;
import action_media.ekiosk.adapter.presslist.PressSubHeaderViewHolder;
import action_media.ekiosk.external.components.stickyheader.StickyHeaderAdapter;
import action_media.ekiosk.helper.PressHelper;
import action_media.ekiosk.helper.SubscriptionHelper;
import action_media.ekiosk.model.content.Press;
import action_media.ekiosk.model.content.PressCatalog;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsAdapter extends RecyclerView.Adapter<PressItemViewHolder> implements StickyHeaderAdapter<PressSubHeaderViewHolder> {

    private List<Press> pressList;
    /**
     * Read from PressHelper when the object is created, before the constructor body calls
     * sortPress.
     */
    private List<PressCatalog> catalogs = PressHelper.INSTANCE.getCatalogs();
    private OnPressClick pressClickListener;


    public SubscriptionsAdapter(OnPressClick pressClickListener) {
        this.pressClickListener = pressClickListener;
        sortPress();
    }

    /**
     * Walking the catalogs in sorted order keeps each catalog's presses next to each other, which
     * the sticky headers need because getHeaderId returns the catalog id. A press is kept only if
     * it is not yet subscribed and is subscribable.
     */
    private void sortPress() {
        pressList = new ArrayList<>();
        PressHelper.sortCatalogsAlphabetically(catalogs);
        for (PressCatalog catalog : catalogs)
            for (Press press : catalog.getPressList()) {
                if (!SubscriptionHelper.isSubscribed(press.getPressId())) {
                    if (press.isSubscribable())
                        pressList.add(press);
                }
            }
        notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int position) {
        // Neighbouring rows with the same catalog id share one header, and a change of id starts
        // the next header.
        return pressList.get(position).getCatalogId();
    }

    @Override
    public PressSubHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new PressSubHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_press_header, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(PressSubHeaderViewHolder holder, int position) {
        holder.setCatalog(PressHelper.INSTANCE.getCatalogMap().get(pressList.get(position).getCatalogId()), true);
    }

    @Override
    public PressItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PressItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_press_row, parent, false));
    }

    @Override
    public void onBindViewHolder(PressItemViewHolder holder, int position) {
        holder.setPress(pressList.get(position), pressClickListener);
    }

    @Override
    public int getItemCount() {
        return pressList.size();
    }

}
