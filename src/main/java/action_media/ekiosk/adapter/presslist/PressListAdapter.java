/*
 * Feeds a RecyclerView with press rows under two levels of sticky headers: a top header that
 * splits subscribed from unsubscribed presses, and a sub-header per catalog. sortPress builds the
 * full list from the catalogs and records each press's subscription state in pressSubscribeStatus.
 * applySearch rebuilds the list from the global press list, filtered by name. The header id and
 * bind methods read that recorded state, and each rebuild ends with notifyDataSetChanged so every
 * visible row is bound again.
 */
package action_media.ekiosk.adapter.presslist;

import action_media.ekiosk.R;
import action_media.ekiosk.external.components.stickyheader.DoubleHeaderAdapter;
import action_media.ekiosk.helper.PressHelper;
import action_media.ekiosk.helper.SubscriptionHelper;
import action_media.ekiosk.model.content.Press;
import action_media.ekiosk.model.content.PressCatalog;
import action_media.ekiosk.util.common.TextUtils;

import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PressListAdapter extends RecyclerView.Adapter implements DoubleHeaderAdapter<PressHeaderViewHolder, PressSubHeaderViewHolder> {

    private List<Press> itemsList;
    private List<PressCatalog> catalogs;
    private OnPressClick listener;
    /**
     * Maps a press id to its subscribed flag and is filled only by sortPress. The header methods
     * unbox these values, so every press in itemsList needs an entry here.
     */
    private LongSparseArray<Boolean> pressSubscribeStatus = new LongSparseArray<>();

    /**
     * Keeps a reference to the caller's catalogs list, which sortPress then reorders in place, and
     * builds the initial rows right away.
     */
    public PressListAdapter(List<PressCatalog> catalogs, OnPressClick listener) {
        this.catalogs = catalogs;
        this.itemsList = new ArrayList<>();
        this.listener = listener;

        sortPress();
    }

    /**
     * Walks the catalogs in name order and each catalog's presses in stored order, splitting them
     * by subscription state. Only the subscribed group is then sorted by name, so unsubscribed
     * presses stay grouped by catalog for getSubHeaderId. Example: catalogs B{x} and A{y, z}, with
     * only z subscribed, give the rows z, y, x.
     */
    public void sortPress() {
        itemsList.clear();
        List<Press> subscribedPress = new ArrayList<>();
        List<Press> notSubscribedPress = new ArrayList<>();

        Collections.sort(catalogs, new Comparator<PressCatalog>() {
            @Override
            public int compare(PressCatalog lhs, PressCatalog rhs) {
                return lhs.getCatalogName().compareTo(rhs.getCatalogName());
            }
        });

        for (PressCatalog pressCatalog : catalogs) {
            for (Press press : pressCatalog.getPressList()) {
                if (SubscriptionHelper.isSubscribed(press.getPressId())) {
                    subscribedPress.add(press);

                    pressSubscribeStatus.put(press.getPressId(), true);
                } else {
                    notSubscribedPress.add(press);

                    pressSubscribeStatus.put(press.getPressId(), false);
                }
            }
        }

        Collections.sort(subscribedPress, new Comparator<Press>() {
            @Override
            public int compare(Press lhs, Press rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
        itemsList.addAll(subscribedPress);
        itemsList.addAll(notSubscribedPress);

        notifyDataSetChanged();
    }

    /**
     * Does a case-insensitive substring match on the press name over every press known to
     * PressHelper, listing subscribed matches first; for example, the query "NEWS" matches "Daily
     * News". Neither group is sorted here, and pressSubscribeStatus is left as the last sortPress
     * recorded it.
     */
    public void applySearch(Editable search) {
        itemsList.clear();

        // An empty query hands over to sortPress, which rebuilds the list and sends the
        // notification itself.
        if (TextUtils.isEmpty(search)) {
            sortPress();
            return;
        }

        List<Press> subscribedPress = new ArrayList<>();
        List<Press> notSubscribedPress = new ArrayList<>();

        for (Press press : PressHelper.INSTANCE.getAllPressList()) {
            if (press.getName().toLowerCase().contains(search.toString().toLowerCase())) {
                if (SubscriptionHelper.isSubscribed(press.getPressId())) {
                    subscribedPress.add(press);
                } else {
                    notSubscribedPress.add(press);
                }
            }
        }

        itemsList.addAll(subscribedPress);
        itemsList.addAll(notSubscribedPress);
        notifyDataSetChanged();
    }

    /**
     * There is one row type, so every holder is a PressItemViewHolder; onBindViewHolder relies on
     * this for its cast.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_press_row, parent, false);
        return new PressItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Press press = itemsList.get(position);

        ((PressItemViewHolder) holder).setPress(press, listener);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Returns -2 for a subscribed press and -3 for any other, so the header id changes exactly
     * where the subscribed group ends.
     */
    @Override
    public long getHeaderId(int position) {
        Press press = itemsList.get(position);

        if (!pressSubscribeStatus.get(press.getPressId())) {
            return -3L;
        }

        return -2L;
    }

    /**
     * All subscribed presses share -1, while unsubscribed presses use their catalog id. Example:
     * rows z (subscribed), then y and x from catalogs 5 and 7, give -1, 5, 7.
     */
    @Override
    public long getSubHeaderId(int position) {
        Press press = itemsList.get(position);

        if (pressSubscribeStatus.get(press.getPressId())) {
            return -1L;
        }

        return itemsList.get(position).getCatalogId();
    }

    /**
     * The header and the sub-header inflate the same layout with its pressHeaderText view; each
     * holder applies its own styling when bound.
     */
    @Override
    public PressHeaderViewHolder onCreateHeaderHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_press_header, parent, false);

        return new PressHeaderViewHolder(view);
    }

    @Override
    public PressSubHeaderViewHolder onCreateSubHeaderHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_press_header, parent, false);

        return new PressSubHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderHolder(PressHeaderViewHolder viewHolder, int position) {
        Press press = itemsList.get(position);

        viewHolder.setHeaderName(pressSubscribeStatus.get(press.getPressId()));
    }

    /**
     * Resolves the catalog through PressHelper from the press's catalog id so its name can be
     * shown.
     */
    @Override
    public void onBindSubHeaderHolder(PressSubHeaderViewHolder viewHolder, int position) {
        Press press = itemsList.get(position);
        viewHolder.setCatalog(PressHelper.INSTANCE.getCatalogById(press.getCatalogId()));
    }
}
