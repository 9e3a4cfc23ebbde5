/*
 * Maps each profile row type to its layout and holder class, and looks up the holder's single-View
 * constructor once, when the enum initialises, so the adapter can create holders reflectively. The
 * order of the constants fixes the ordinals used as RecyclerView view types.
 */
package action_media.ekiosk.adapter.profile;

import action_media.ekiosk.R;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;

enum ViewType {
    PROFILE_HEADER(ProfileHeaderViewHolder.class, R.layout.profile_item_header),
    PROFILE_HEADER_LOGIN(ProfileLoginViewHolder.class, R.layout.profile_item_login),
    PROFILE_HEADER_ROW(ProfileHeaderRowViewHolder.class, R.layout.profile_item_header_row),
    PROFILE_SUBSCRIPTION_ROW(ProfileSubscriptionRowViewHolder.class, R.layout.profile_item_subscription_row),
    PROFILE_DIVIDER(ProfileDividerViewHolder.class, R.layout.item_divider),
    PROFILE_EMPTY_ITEM(EmptyViewHolder.class, R.layout.item_empty),
    PROFILE_PUSH_ID(ProfilePushViewHolder.class, R.layout.profile_item_push_token),
    PROFILE_BOTTOM(ProfileBottomViewHolder.class, R.layout.profile_item_buttons);

    private int layout;
    private Constructor<? extends RecyclerView.ViewHolder> constructor;

    /**
     * Each holder class needs a public constructor taking a View, because getConstructor only
     * finds public constructors. Without one, enum initialisation fails with a RuntimeException.
     */
    ViewType(Class<? extends RecyclerView.ViewHolder> viewHolderClass, @LayoutRes int layout) {
        this.layout = layout;

        try {
            this.constructor = viewHolderClass.getConstructor(View.class);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Failed to find one arg view holder constructor", e);
        }
    }

    public int getLayout() {
        return layout;
    }

    public Constructor<? extends RecyclerView.ViewHolder> getConstructor() {
        return constructor;
    }
}
