/*
 * Profile row with logout and subscribe buttons that pass their clicks to a listener supplied as
 * the bound item.
 */
package action_media.ekiosk.adapter.profile;

import action_media.ekiosk.R;

import android.view.View;
import android.widget.Button;

public class ProfileBottomViewHolder extends ProfileItemViewHolder{
    /**
     * Actions fired by the two buttons; the profile adapter passes in the implementation as the
     * row's item.
     */
    public interface ProfileBottomViewHolderListener {
        void logOut();
        void subscribe();
    }
    private Button logoutButton;
    private Button subscribeButton;
    public ProfileBottomViewHolder(View itemView) {
        super(itemView);
        logoutButton = itemView.findViewById(R.id.profile_logout_button);
        subscribeButton = itemView.findViewById(R.id.profile_subscribe_button_filled);
    }

    /**
     * The item must implement ProfileBottomViewHolderListener, or the cast throws
     * ClassCastException. Both click listeners are replaced on each bind.
     */
    @Override
    public void setItem(Object item) {
        final ProfileBottomViewHolderListener  profileBottomViewHolderListener = (ProfileBottomViewHolderListener)item;
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileBottomViewHolderListener.logOut();
            }
        });
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileBottomViewHolderListener.subscribe();
            }
        });
    }
}
