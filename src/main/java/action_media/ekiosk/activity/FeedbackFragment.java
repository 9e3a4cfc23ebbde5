/*
 * Screen that collects a feedback message, name and email, checks them locally and sends them to
 * the server through SendFeedbackTask; a second button sets up the billing helper and asks
 * RTokenManager to restore subscriptions. The three fields act as a draft: onPause writes them to
 * preferences and onResume reads them back, taking the email from the stored profile when it has
 * one. A send runs only when online and after fieldsAreValid passes. While the request runs, the
 * progress bar takes the send button's place, and a success clears the text and opens
 * FeedbackSuccessFragment.
 */
package action_media.ekiosk.activity;

import action_media.ekiosk.R;
import action_media.ekiosk.external.components.materialedittext.MaterialEditText;
import action_media.ekiosk.fragment.FeedbackSuccessFragment;
import action_media.ekiosk.model.id2.id2ProfileModel;
import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.network.ServerError;
import action_media.ekiosk.network.tasks.OnCompleteListener;
import action_media.ekiosk.network.tasks.SendFeedbackTask;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.billing.IabHelperV2;
import action_media.ekiosk.util.billing.IabResult;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

public class FeedbackFragment extends BaseFragment
{
    /**
     * Preference keys for the draft that onPause writes and onResume reads back.
     */
    private static final String PREF_FEEDBACK_TEXT = "feedback_text";
    private static final String PREF_FEEDBACK_NAME = "feedback_name";
    private static final String PREF_FEEDBACK_EMAIL = "feedback_email";

    private Button feedbackButton;
    private ProgressBar progressBar;
    private MaterialEditText feedbackText;
    private MaterialEditText feedbackName;
    private MaterialEditText feedbackEmail;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Views are looked up here and reused by the listeners, onResume, onPause and
        // fieldsAreValid, so those must run after this method.
        View feedbackView = inflater.inflate(R.layout.fragment_feedback, container, false);
        feedbackText = (MaterialEditText) feedbackView.findViewById(R.id.feedback_text);
        feedbackName = (MaterialEditText) feedbackView.findViewById(R.id.feedback_name);
        feedbackEmail = (MaterialEditText) feedbackView.findViewById(R.id.feedback_email);
        progressBar = (ProgressBar) feedbackView.findViewById(R.id.feedback_progress_bar);

        Button button = (Button) feedbackView.findViewById(R.id.feedback_restore_subs_button);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new helper is made on each click and reaches restoreSubscriptions only from
                // the setup-finished callback, after init has run.
                final IabHelperV2 mHelper = new IabHelperV2("YOUR_BASE64_ENCODED_PUBLIC_KEY");
                mHelper.init(getActivity(), new IabHelperV2.OnIabSetupFinishedListener()
                {
                    @Override
                    public void onIabSetupFinished(IabResult result)
                    {
                        // Each restore outcome maps to one message severity: success, warning when
                        // nothing was found to restore, or error.
                        RTokenManager.getInstance().restoreSubscriptions(mHelper, new RTokenManager.RestoreSubsListener()
                        {
                            @Override
                            public void onSuccess()
                            {
                                showMessage(BaseActivity.MessageType.SUCCESS, R.string.message_subs_restore_success);
                            }

                            @Override
                            public void onSubsEmpty()
                            {
                                showMessage(BaseActivity.MessageType.WARNING, R.string.message_empty_subs);
                            }

                            @Override
                            public void onFail()
                            {
                                showMessage(BaseActivity.MessageType.ERROR, R.string.message_subs_restore_fail);
                            }
                        });
                    }
                });
            }
        });

        feedbackButton = (Button) feedbackView.findViewById(R.id.feedback_button);
        feedbackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Offline taps only show the no-internet message; any exception thrown during
                // validation or sending is shown as an app error.
                if (EkioskContext.isOnline)
                {
                    try
                    {
                        if (fieldsAreValid())
                            sendFeedBack();
                    }
                    catch (Exception e)
                    {
                        showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.AppError, e);
                    }
                }
                else
                    showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.NoInternet);
            }
        });
        // Pressing Done on the name field, the last input, hides the keyboard and then triggers
        // the send button. Validation and the online check therefore run exactly as for a tap.
        feedbackName.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
            {
                if (id == EditorInfo.IME_ACTION_DONE)
                {
                    InputMethodManager imm = (InputMethodManager) EkioskContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);

                    feedbackButton.performClick();
                    return true;
                }
                return false;
            }
        });
        setTitle(getString(R.string.FeedbackHeader));
        return feedbackView;
    }

    /**
     * Gathers the three field values under the keys email, name and text and starts the task; the
     * listener restores the button on either outcome.
     */
    private void sendFeedBack()
    {
        // The button stays hidden while the request runs, so a second send cannot start until
        // onSuccess or onError shows it again.
        progressBar.setVisibility(View.VISIBLE);
        feedbackButton.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();
        params.put("email", feedbackEmail.getText().toString());
        params.put("name", feedbackName.getText().toString());
        params.put("text", feedbackText.getText().toString());
        SendFeedbackTask sendTask = new SendFeedbackTask(params, new OnCompleteListener()
        {
            @Override
            public void onSuccess()
            {
                // Only the message is cleared, so the draft saved by onPause no longer holds the
                // sent text; the name and email stay for the next message.
                if (feedbackText != null)
                    feedbackText.setText("");

                setCurrentFragment(new FeedbackSuccessFragment(), true);
                progressBar.setVisibility(View.GONE);
                feedbackButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(ServerError err)
            {
                progressBar.setVisibility(View.GONE);
                feedbackButton.setVisibility(View.VISIBLE);
                showMessage(BaseActivity.MessageType.ERROR, R.string.msg_feedback_sent_fail);
            }
        });
        sendTask.execute();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Sets ADJUST_NOTHING while this screen is shown; onPause puts back ADJUST_RESIZE for the
        // activity's other screens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The message and name come from preferences, and the email from setEmail.
        feedbackText.setText(EkioskContext.readFromPreferences(PREF_FEEDBACK_TEXT, ""));
        setEmail();
        feedbackName.setText(EkioskContext.readFromPreferences(PREF_FEEDBACK_NAME, ""));
    }					
	
	/**
	 * A non-empty profile email wins over the saved draft. For example, with profile email set and
	 * a saved draft holding another address, the profile one is shown.
	 */
	public void setEmail()
	{
		id2ProfileModel profile = EkioskContext.getDataBaseHelper().selectProfile().Data;
        String emailToShow = profile != null ? profile.Email : null;
		if (TextUtils.isEmpty(emailToShow))
			emailToShow = EkioskContext.readFromPreferences(PREF_FEEDBACK_EMAIL, "");		
		feedbackEmail.setText(emailToShow);		
	}

    @Override
    public void onPause()
    {
        super.onPause();

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // All three fields are saved on every pause, including empty ones, so clearing a field
        // also clears its stored draft.
        EkioskContext.saveToPreferences(PREF_FEEDBACK_TEXT, feedbackText.getText().toString());
        EkioskContext.saveToPreferences(PREF_FEEDBACK_NAME, feedbackName.getText().toString());
        EkioskContext.saveToPreferences(PREF_FEEDBACK_EMAIL, feedbackEmail.getText().toString());
    }

    /**
     * Проверяет на валидность поля в форме
     *
     * @return форма заполнена
     */
	private boolean fieldsAreValid() {
        // Each check runs even after an earlier one fails, so every invalid field shows its own
        // hint at once.
        boolean errorInField = false;

        //проверяем на наличие интерента
        if (!EkioskContext.isOnline) {
            showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.NoInternet);
            errorInField = true;
        }

        // Words are counted by splitting on single spaces. "good app" gives 2 parts and fails,
        // while "very good app" gives 3 and passes.
        if (feedbackText.getText().toString().split(" ").length < 3) {
            feedbackText.setHelperTextColor(ContextCompat.getColor(getContext(), R.color.snack_color_red));
            // The helper text turns red and goes back to the divider colour after 3000 ms.
            feedbackText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The field's own context: the screen may have been left by now
                    feedbackText.setHelperTextColor(ContextCompat.getColor(feedbackText.getContext(), R.color.divider_color_dark));
                }
            }, 3000);
            errorInField = true;

        }
        else
            if (feedbackText.getText().length() > 1024) {
            feedbackText.showDelayedError(Const.ToastMessage.TextDescriptionTooLong.getText());
            errorInField = true;
        }


        // The name must be 2 to 64 characters long. For example, "A" fails as too short.
        if (feedbackName.getText().length() < 2) {
            feedbackName.showDelayedError(Const.ToastMessage.TextFIOTooShort.getText());
            errorInField = true;
        } else if (feedbackName.getText().length() > 64) {
            feedbackName.showDelayedError(Const.ToastMessage.TextFIOTooLong.getText());
            errorInField = true;
        }

        //Проверка валидности email
        if (!Patterns.EMAIL_ADDRESS.matcher(feedbackEmail.getText()).matches()) {
            feedbackEmail.showDelayedError(Const.ToastMessage.TextEmailNoWellFormat.getText());
            errorInField = true;
        }
        return !errorInField;
    }
}
