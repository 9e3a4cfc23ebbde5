/*
 * Lets the user sign in with a user name and password, or restore earlier subscription purchases
 * through the in-app billing helper. Login runs through LoginHelper, which reports a failure back
 * to this fragment. A successful login reaches the fragment as AuthManager's onLogIn event, and
 * that event only arrives between onResume and onPause. On that event the auth screen is popped
 * and the profile screen opens. A subscription restore ends in a success, warning or error
 * message, depending on whether subscriptions were restored, none were found, or the restore
 * failed.
 */
package action_media.ekiosk.fragment;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.BaseActivity;
import action_media.ekiosk.activity.BaseFragment;
import action_media.ekiosk.helper.LoginHelper;
import action_media.ekiosk.model.id2.Id2Error;
import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.object.AuthManager;
import action_media.ekiosk.util.billing.IabHelperV2;
import action_media.ekiosk.util.billing.IabResult;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class AuthorizationFragment extends BaseFragment implements AuthManager.AuthListener, LoginHelper.LoginListener {


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_auth, container, false);
        setTitle(getString(R.string.title_profile));

        final EditText userName = view.findViewById(R.id.auth_user_name);
        final EditText password = view.findViewById(R.id.auth_password);
        view.findViewById(R.id.auth_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is marked, and nothing is sent.
                for (EditText field : new EditText[]{userName, password})
                    if (field.getText().length() == 0) {
                        field.setError(getString(R.string.login_error_empty));
                        return;
                    }
                // The user name and the password are passed in this order.
                new LoginHelper(AuthorizationFragment.this).execute(userName.getText().toString(), password.getText().toString());
            }
        });

        Button recoverPurchasesButton = view.findViewById(R.id.auth_recover_purchases);

        recoverPurchasesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new billing helper is created on each tap. The restore starts only from the
                // setup callback, after init has finished.
                final IabHelperV2 mHelper = new IabHelperV2("YOUR_BASE64_ENCODED_PUBLIC_KEY");

                mHelper.init(AuthorizationFragment.this.getActivity(), new IabHelperV2.OnIabSetupFinishedListener() {

                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        // Each listener callback maps to one message type: success, an empty set
                        // of subscriptions (warning), or failure (error).
                        RTokenManager.getInstance().restoreSubscriptions(mHelper, new RTokenManager.RestoreSubsListener() {
                            @Override
                            public void onSuccess() {
                                showMessage(BaseActivity.MessageType.SUCCESS, R.string.message_subs_restore_success);
                            }

                            @Override
                            public void onSubsEmpty() {
                                showMessage(BaseActivity.MessageType.WARNING, R.string.message_empty_subs);
                            }

                            @Override
                            public void onFail() {
                                showMessage(BaseActivity.MessageType.ERROR, R.string.message_subs_restore_fail);
                            }
                        });
                    }
                });
            }
        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registering here and removing in onPause means a login event is handled only while this
        // screen is in the foreground.
        AuthManager.INSTANCE.addAuthListener(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        AuthManager.INSTANCE.removeAuthListener(this);
    }

    @Override
    public void onLogIn() {
        // The pop removes the auth screen before the profile is shown, so going back from the
        // profile does not return to the login form.
        getBaseActivity().getSupportFragmentManager().popBackStack();
        setCurrentFragment(new ProfileFragment(), true);
    }

    @Override
    public void onLogOut() {}

    /** The profile opens on AuthManager's login event (onLogIn). */
    @Override
    public void onLoginSuccess() {}

    @Override
    public void onLoginFail(int loginStatus, Id2Error error) {
        // The message shown is the error's own description, not a fixed string.
        showMessage(BaseActivity.MessageType.ERROR, error.getErrorDescription());
    }
}
