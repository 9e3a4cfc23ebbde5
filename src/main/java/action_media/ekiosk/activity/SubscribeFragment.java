/*
 * Fragment that lists the purchasable subscriptions for one press and drives their purchase
 * through IabHelperV2. onCreateView reads the press and article ids from the arguments and starts
 * billing setup; when setup succeeds it queries the SKU ids from SubscriptionHelper, and
 * mQueryFinishedListener inflates one tile per SKU that has details, each wired to a
 * SubscriptionClickListener. A tile click launches the purchase flow, whose result triggers an
 * RTokenManager update that closes the screen unless the purchase was cancelled. The restore
 * button hands the same helper to RTokenManager, and onDestroy disposes it.
 */
package action_media.ekiosk.activity;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.BaseActivity.MessageType;
import action_media.ekiosk.helper.SubscriptionHelper;
import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.model.updatable.UpdatableModel;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.util.billing.IabException;
import action_media.ekiosk.util.billing.IabHelperV2;
import action_media.ekiosk.util.billing.IabResult;
import action_media.ekiosk.util.billing.Inventory;
import action_media.ekiosk.util.billing.Purchase;
import action_media.ekiosk.util.billing.SkuDetails;
import action_media.ekiosk.util.logging.Log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscribeFragment extends BaseFragment {
    private static final String ARGUMENT_PRESS_ID = "press-id";
    private static final String ARGUMENT_ARTICLE_ID = "article-id";
    public static final int NO_ARTICLE = -1;

    /**
     * Response code of a purchase the user backed out of; it selects a warning instead of an error
     * and keeps the screen open after the token reload.
     */
    private static final int PURCHASE_CANCELLED_ERROR = -1005;
    private int pressId;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int articleId = 0;
    private ProgressBar progressBar;
    /**
     * Assigned only in the billing setup callback, right before the inventory query, so the query
     * listener always finds it set.
     */
    private List<String> additionalSkuList;
    private GridLayout subscriptionLayout;

    /**
     * Created in onCreateView, lent to RTokenManager for restore and token reload, then disposed
     * and set to null in onDestroy.
     */
    private IabHelperV2 mHelper;
    IabHelperV2.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelperV2.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Hidden for both success and failure; a failed query leaves the grid empty and shows
            // no message.
            progressBar.setVisibility(View.GONE);
            try {
                if (result.isFailure()) {
                    return;
                } else {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Walking the requested id list rather than the inventory keeps tiles in
                    // SubscriptionHelper's order and skips ids the store returned no details for.
                    for (String subscriptionId : additionalSkuList) {
                        if (inventory.hasDetails(subscriptionId)) {
                            View view = inflater.inflate(R.layout.fragment_subscription, null);
                            View subscriptionGroup = view.findViewById(R.id.subscriptionGroup);
                            TextView subscriptionLengthNum = (TextView) view
                                    .findViewById(R.id.subscriptionLengthNum);
                            TextView subscriptionLengthName = (TextView) view
                                    .findViewById(R.id.subscriptionLengthName);
                            TextView subscriptionPrice = (TextView) view
                                    .findViewById(R.id.subscriptionPrice);

                            // The number shown comes from SubscriptionHelper parsing the
                            // subscription id; the unit label is a fixed Russian "months".
                            subscriptionLengthNum.setText(SubscriptionHelper.getMonthCountFromSubscriptionId(subscriptionId).toString());
                            subscriptionLengthName.setText("месяцев");
                            subscriptionPrice.setText(formatPrice(inventory.getSkuDetails(subscriptionId).getPrice()));

                            // The listener keeps both the id and the SkuDetails, since
                            // launchPurchaseFlow takes the details and the result is checked
                            // against the id.
                            subscriptionGroup.setOnClickListener(new SubscriptionClickListener(subscriptionId, inventory.getSkuDetails(subscriptionId)));
                            subscriptionLayout.addView(view);
                        }
                    }
                }
            } catch (Exception e) {
                showMessage(MessageType.ERROR, Const.ToastMessage.AppError, e);
            }
        }
    };

    /**
     * Success shows a message and leaves the screen if the fragment still has an activity; an
     * empty restore shows a warning and a failure shows an error, both keeping the screen open.
     */
    private void initSubscriptionRestore() {
        RTokenManager.getInstance().restoreSubscriptions(mHelper,
                new RTokenManager.RestoreSubsListener() {

                    @Override
                    public void onSuccess() {
                        showMessage(MessageType.SUCCESS, R.string.message_subs_restore_success);
                        Activity activity = getBaseActivity();
                        if (activity != null) activity.onBackPressed();
                    }

                    @Override
                    public void onSubsEmpty() {
                        showMessage(MessageType.WARNING, R.string.message_empty_subs);
                    }

                    @Override
                    public void onFail() {
                        showMessage(MessageType.ERROR, R.string.message_subs_restore_fail);
                    }
                });
    }

    /**
     * The ids travel in the arguments bundle, which Android keeps when it recreates the fragment,
     * and onCreateView reads them back from there.
     */
    public static SubscribeFragment newInstance(int pressId, int articleId) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_PRESS_ID, pressId);
        args.putInt(ARGUMENT_ARTICLE_ID, articleId);
        SubscribeFragment fragment = new SubscribeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_subscribe, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.subscriptionProgress);
        subscriptionLayout = (GridLayout) view.findViewById(R.id.subscriptionLayout);

        Button restoreSubscription = (Button) view.findViewById(R.id.subscriptionFragmentRestoreSubs);
        restoreSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initSubscriptionRestore();
            }
        });

        // Without arguments pressId stays 0, and the SKU list for press 0 is what gets queried.
        Bundle args = getArguments();
        if (args != null) {
            pressId = args.getInt(ARGUMENT_PRESS_ID);
            articleId = args.getInt(ARGUMENT_ARTICLE_ID);
        }

        setTitle(getString(R.string.title_subsriptions));

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        try {
            mHelper = new IabHelperV2(base64EncodedPublicKey);
            // Setup finishes asynchronously, so the SKU list and the inventory query live in its
            // callback.
            mHelper.init(getActivity(), new IabHelperV2.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.e("Google BILLING", "Problem setting up In-app Billing: " + result);
                    } else { // If Billing client was setup successfully, start async query for user's purchases.
                        additionalSkuList = SubscriptionHelper.getSubscriptionAppNameListByPressId(pressId);
                        try {
                            mHelper.queryInventory(true, additionalSkuList, mQueryFinishedListener);
                        } catch (IabException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Errors thrown while creating or initialising the helper are shown as an app error;
            // the view is still returned.
            showMessage(MessageType.ERROR, Const.ToastMessage.AppError, e);
        }

        // Shown after setup has started and hidden again by mQueryFinishedListener when the query
        // completes.
        progressBar.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Extracts the digits and commas after "RUB" and turns commas into spaces, e.g. "RUB1,490.00"
     * gives group "1,490" and returns "1 490 ₽"; a price without "RUB" is returned unchanged.
     */
    private String formatPrice(String price) {
        Pattern myPattern = Pattern.compile("RUB((\\d|,)*)");
        Matcher myMatcher = myPattern.matcher(price);
        if (myMatcher.find()) {
            return myMatcher.group(1).replace(",", " ") + " \u20BD";
        } else {
            return price;
        }
    }

    /**
     * One instance per tile, bound to a single SKU.
     */
    public class SubscriptionClickListener implements View.OnClickListener {
        String subscriptionId;
        SkuDetails details;


        public SubscriptionClickListener(String subscriptionId, SkuDetails skuDetails) {
            this.subscriptionId = subscriptionId;
            this.details = skuDetails;
        }

        @Override
        public void onClick(View v) {
            IabHelperV2.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelperV2.OnIabPurchaseFinishedListener() {

                @Override
                public void onIabPurchaseFinished(final IabResult result, Purchase purchase) {
                    // The token reload starts for every purchase result, failures included, before
                    // the result is examined; both callbacks remove the listener so it fires only
                    // once.
                    reloadRToken(new UpdatableModel.OnUpdateListener<RTokenManager>() {
                        @Override
                        public void onUpdateSuccessful(RTokenManager updateModel) {
                            updateModel.removeListener(this);
                            // The screen is closed for any result except a cancelled purchase,
                            // whether or not the reload succeeded.
                            if (getBaseActivity() != null && result.getResponse() != PURCHASE_CANCELLED_ERROR) {
                                Activity activity = getBaseActivity();
                                if (activity != null) activity.onBackPressed();
                            }
                        }

                        @Override
                        public void onUpdateFailed(RTokenManager updateModel, Const.ToastMessage error) {
                            updateModel.removeListener(this);
                            if (getBaseActivity() != null && result.getResponse() != PURCHASE_CANCELLED_ERROR) {
                                getBaseActivity().onBackPressed();
                            }
                        }

                        @Override
                        public void onUpdateStarted(RTokenManager updatableModel) {
                        }
                    });

                    // A cancellation gets a warning and other failures a purchase error; both are
                    // logged and skip the SKU check.
                    if (result.isFailure()) {
                        if (result.getResponse() != PURCHASE_CANCELLED_ERROR) {
                            showMessage(MessageType.ERROR, Const.ToastMessage.PurchaseError, null);
                        } else {
                            showMessage(MessageType.WARNING, R.string.error_purchase_cancelled);
                        }
                        Log.e("Google API", "Error purchasing: " + result);
                        return;
                    } else if (!purchase.getSku().equals(subscriptionId)) {
                        Log.e("Google API", "Error purchasing. Purchase Sku != subscriptiptionId(" + subscriptionId + "): " + result);
                        return;
                    }
                }
            };

            mHelper.launchPurchaseFlow(getActivity(), details, mPurchaseFinishedListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) {
            Log.e("Google API", "Error purchasing. mHelper = null");
            return;
        }
    }

    /**
     * Gives the RTokenManager singleton this fragment's billing helper before update(), then
     * registers the listener for the update's outcome.
     */
    private void reloadRToken(UpdatableModel.OnUpdateListener<RTokenManager> updateListener) {
        RTokenManager rTokenManager = RTokenManager.getInstance();
        rTokenManager.mHelper = mHelper;
        rTokenManager.update();
        rTokenManager.addListener(updateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            mHelper.dispose();
        }
        mHelper = null;
    }
}
