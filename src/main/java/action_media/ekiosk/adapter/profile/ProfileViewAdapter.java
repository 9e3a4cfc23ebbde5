/*
 * Lays out the profile screen as a flat list of typed rows and binds each row's payload to the
 * holder created for its ViewType. buildProfile fills the list in a fixed order: the name or login
 * header, Id2 subscriptions, in-app subscriptions, the push id section, and the button row for a
 * signed-in user. View types are ViewType ordinals, which onCreateViewHolder maps back to a layout
 * and holder constructor through the enum.
 */
package action_media.ekiosk.adapter.profile;

import action_media.ekiosk.R;
import action_media.ekiosk.helper.Id2Helper;
import action_media.ekiosk.helper.PressHelper;
import action_media.ekiosk.helper.SubscriptionHelper;
import action_media.ekiosk.model.content.Press;
import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.object.PushParamManager;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ProfileViewAdapter extends RecyclerView.Adapter{
    /**
     * Holds one entry per row in display order and is rebuilt in full by buildProfile.
     */
    private List<ProfileItem> itemList;
    private ProfileBottomViewHolder.ProfileBottomViewHolderListener profileBottomViewHolderListener;
    public ProfileViewAdapter(ProfileBottomViewHolder.ProfileBottomViewHolderListener listener) {
        this.profileBottomViewHolderListener = listener;
        itemList = new ArrayList<>();
        buildProfile();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the ordinal from getItemViewType, so indexing values() with it gives back
        // the same constant.
        ViewType profileItemType = ViewType.values()[viewType];
        // Any reflective failure, including an exception thrown inside the holder constructor, is
        // rethrown as an unchecked exception.
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(profileItemType.getLayout(), parent, false);
            return profileItemType.getConstructor().newInstance(v);
        } catch (Exception e) {
            throw new RuntimeException("Failed to create view holder", e);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The raw call passes the stored object unchecked, so each row's object must match its
        // holder's item type.
        if(holder instanceof ProfileItemViewHolder)
            ((ProfileItemViewHolder)holder).setItem(itemList.get(position).object);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position).viewType.ordinal();
    }

    /**
     * A press subscribed both in-app and through Id2 is listed only under in-app, because that
     * check runs first. Each subscription row is followed by a divider, except the last row in its
     * section, which gets an empty row instead. Example: Id2 presses A and B give header, A,
     * divider, B, empty.
     */
    public void buildProfile(){
        itemList.clear();
        boolean isAuthorized = null != EkioskContext.getId2ProfileModel();
        if(isAuthorized)
            itemList.add(new ProfileItem(ViewType.PROFILE_HEADER));
        else
            itemList.add(new ProfileItem(ViewType.PROFILE_HEADER_LOGIN));
        List<Press> inAppPresses = new ArrayList<>();
        List<Press> id2Presses = new ArrayList<>();
        List<Press> allPresses = PressHelper.INSTANCE.getAllPressList();
        for(Press press : allPresses)
            if(SubscriptionHelper.isSubscribedInApp(press.getPressId()))
                inAppPresses.add(press);
            else if(SubscriptionHelper.isSubscribedId2(press.getPressId()))
                id2Presses.add(press);

        PressHelper.sortPressAlphabetically(inAppPresses);
        PressHelper.sortPressAlphabetically(id2Presses);

        if(!id2Presses.isEmpty()){
            itemList.add(new ProfileItem(ViewType.PROFILE_HEADER_ROW, EkioskContext.getContext().getString(R.string.profile_header_row_id2)));
            for(Press press : id2Presses) {
                itemList.add(new ProfileItem(ViewType.PROFILE_SUBSCRIPTION_ROW, new Pair<>(press , Id2Helper.getPressSubscribeDateEnd(press.getPressId()))));
                // indexOf returns the first equal element, so this relies on each press appearing
                // once in the list.
                if(id2Presses.indexOf(press) != id2Presses.size() - 1)
                    itemList.add(new ProfileItem(ViewType.PROFILE_DIVIDER));
                else
                    itemList.add(new ProfileItem(ViewType.PROFILE_EMPTY_ITEM));
            }
        }
        if(!inAppPresses.isEmpty()){
            itemList.add(new ProfileItem(ViewType.PROFILE_HEADER_ROW, EkioskContext.getContext().getString(R.string.profile_header_row_inapp)));
            for(Press press : inAppPresses) {
                // Assumes the token store holds a subscription for every press that passed
                // isSubscribedInApp.
                itemList.add(new ProfileItem(ViewType.PROFILE_SUBSCRIPTION_ROW, new Pair<>(press , RTokenManager.getInstance().getSubscription(press.getPressId()).getExpireDate())));
                if(inAppPresses.indexOf(press) != inAppPresses.size() - 1)
                    itemList.add(new ProfileItem(ViewType.PROFILE_DIVIDER));
                else
                    itemList.add(new ProfileItem(ViewType.PROFILE_EMPTY_ITEM));
            }
        }
        itemList.add(new ProfileItem(ViewType.PROFILE_HEADER_ROW, EkioskContext.getContext().getString(R.string.title_push_id)));
        itemList.add(new ProfileItem(ViewType.PROFILE_PUSH_ID));

        // Only a signed-in user gets the button row, whose item is the listener given to the
        // constructor.
        if(isAuthorized) {
            ProfileItem profileItem =  new ProfileItem(ViewType.PROFILE_BOTTOM);
            profileItem.object = this.profileBottomViewHolderListener;
            itemList.add(profileItem);
        }
        // Every rebuild also calls updateMagazinePushParams before the list is redrawn.
        PushParamManager.getInstance().updateMagazinePushParams();
        notifyDataSetChanged();
    }
    /**
     * Pairs a row's type with its payload. object stays null for rows built with the one-argument
     * constructor, and all of those holders ignore their item.
     */
    private class ProfileItem{
        ViewType viewType;
        private Object object;
        public ProfileItem(ViewType viewType, Object object){
            this.viewType = viewType;
            this.object = object;
        }
        public ProfileItem(ViewType viewType){
            this.viewType = viewType;
        }
    }
}
