/*
 * Shows the user's profile as a list driven by ProfileViewAdapter, whose bottom row can open
 * SubscriptionsFragment or log out. While resumed, the fragment listens to AuthManager. A log-in
 * rebuilds the list, and a log-out rebuilds it only when RTokenManager still reports purchases;
 * otherwise it pops the back stack to leave the screen.
 */
package action_media.ekiosk.fragment;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.BaseFragment;
import action_media.ekiosk.activity.WrapContentLinearLayoutManager;
import action_media.ekiosk.adapter.profile.ProfileBottomViewHolder;
import action_media.ekiosk.adapter.profile.ProfileViewAdapter;
import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.object.AuthManager;
import action_media.ekiosk.object.EkioskContext;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ProfileFragment extends BaseFragment implements AuthManager.AuthListener {
	private ProfileViewAdapter profileViewAdapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		setTitle(getString(R.string.title_profile));
		View v = inflater.inflate(R.layout.fragment_profile, container, false);
		RecyclerView rv = v.findViewById(R.id.profile_recycler);
		rv.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
		// Bottom-row callbacks: subscribe opens the subscriptions list through setCurrentFragment,
		// and logOut delegates to EkioskContext.logOut.
		ProfileBottomViewHolder.ProfileBottomViewHolderListener profileBottomViewHolderListener = new ProfileBottomViewHolder.ProfileBottomViewHolderListener() {

			@Override
			public void subscribe() {
				setCurrentFragment(new SubscriptionsFragment(), true);
			}

			@Override
			public void logOut() {
				EkioskContext.logOut();
			}
		};
		profileViewAdapter = new ProfileViewAdapter(profileBottomViewHolderListener);
		rv.setAdapter(profileViewAdapter);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so auth events that arrive while the
		// fragment is paused are not applied to the list.
		AuthManager.INSTANCE.addAuthListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		AuthManager.INSTANCE.removeAuthListener(this);
	}

	@Override
	public void onLogIn() {
		// Posted through runOnUiThread so the adapter is rebuilt on the main thread, whichever
		// thread delivers the event.
		getBaseActivity().runOnUiThread(buildProfileRunnable);
	}

	@Override
	public void onLogOut() {
		// With purchases still present the list is rebuilt in place; with none the fragment is
		// popped off the back stack.
		if(RTokenManager.getInstance().hasPurchases()) {
			getBaseActivity().runOnUiThread(buildProfileRunnable);
		} else {
			getBaseActivity().getSupportFragmentManager().popBackStack();
		}
	}

	/**
	 * One runnable shared by both auth callbacks; it needs profileViewAdapter, which is assigned
	 * in onCreateView.
	 */
	private Runnable buildProfileRunnable = new Runnable(){
		@Override
		public void run(){
			profileViewAdapter.buildProfile();
		}
	};
}
