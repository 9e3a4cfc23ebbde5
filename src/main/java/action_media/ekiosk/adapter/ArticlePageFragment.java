/*
 * Shows one magazine article as a page of a pager, in a WebView. The page switches between
 * progress, error, paywall and the rendered article as the shared ArticleContent model reports its
 * updates. The nested HtmlBuilder assembles the article HTML and injects styles and scripts into
 * it. Those scripts call back into Java through two JavaScript interfaces: one for swipe locking
 * and points of interest, one for scroll position. Links tapped in the page are routed in
 * shouldOverrideUrlLoading to other fragments, the mail app, a download or the WebView itself.
 * Each pinch gesture changes the font size by at most one step, and the model and login listeners
 * are attached in onResume and detached in onPause.
 */
package action_media.ekiosk.adapter;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.ActivityWithFullscreenImage;
import action_media.ekiosk.activity.ActivityWithViewPager;
import action_media.ekiosk.activity.ArticlesPagerFragment;
import action_media.ekiosk.activity.BaseActivity;
import action_media.ekiosk.activity.BaseFragment;
import action_media.ekiosk.activity.NpdFragment;
import action_media.ekiosk.activity.SubscribeFragment;
import action_media.ekiosk.helper.PressHelper;
import action_media.ekiosk.helper.RuntimePermissionHelper;
import action_media.ekiosk.model.common.CachedImage;
import action_media.ekiosk.model.content.TippedImage;
import action_media.ekiosk.model.core.ArticleContent;
import action_media.ekiosk.model.core.MagazinesList;
import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.model.updatable.UpdatableModel;
import action_media.ekiosk.object.ArticleStyle;
import action_media.ekiosk.object.AuthManager;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.DivStyleBuilder;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.common.FontsManager;
import action_media.ekiosk.util.logging.Log;
import action_media.ekiosk.view.ArticleAuthor;
import action_media.ekiosk.view.ArticleInfoView;
import action_media.ekiosk.view.ArticlePoll;
import action_media.ekiosk.view.ArticleView;
import action_media.ekiosk.view.AttachmentView;
import action_media.ekiosk.view.MagazineView;
import action_media.ekiosk.view.RubricView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The lifecycle order matters here. onCreate reads the arguments and looks up the model, and
 * onCreateView builds the views and clears currentHash. onResume then registers listeners, may
 * start an update, and calls refresh. Each update event and each finished page load calls refresh
 * again, which decides what is visible.
 */
public class ArticlePageFragment extends BaseFragment implements UpdatableModel.OnUpdateListener<ArticleContent>,
                                                                    ScaleGestureDetector.OnScaleGestureListener,
                                                                    View.OnTouchListener,
                                                                    AuthManager.AuthListener {

    /**
     * Bundle keys shared by the factories and onCreate. The anchor key is written only by the
     * first factory, and only when the anchor is non-null, so onCreate checks containsKey before
     * reading it.
     */
    private static final String ARGUMENT_PRESS_ID           = "pressId";
    private static final String ARGUMENT_MAGAZINE_ID        = "magazineId";
    private static final String ARGUMENT_ARTICLE_ID         = "articleId";
    private static final String ARGUMENT_COLOR              = "color";
    private static final String ARTICLE_ANCHOR              = "article_anchor";

    private int pressId, magazineId, articleId;

    private String articleAnchor = null;

    /**
     * Read once per instance from the "zoom-success" preference. It becomes true after the first
     * successful pinch anywhere in the app, so the pinch hint is shown at most once per install.
     */
    private boolean firstZoomToastShown = EkioskContext.readFromPreferences("zoom-success", false);

    private ArticleContent articleContent;
    private MagazineView magazine;

    private WebView articleWebView;
    private ViewGroup articlePaywall;
    private ViewGroup articlePaywallLogin;

    private TextView articlePaywallRubricName, articlePaywallTitle, articlePaywallAnnotation, pinchHintText;
    private Button articleButtonSubscribe;
    private ImageView articlePaywallImage;
    private View articleProgress;
    private View articleError;
    private View whiteScreen;
    /**
     * Set by the first font step of a pinch and cleared only in onScaleEnd. This keeps one
     * continuous gesture from changing the font more than once, however far the fingers travel.
     */
    private boolean scaleLocked = false;
    private float scaleFactor;

    /**
     * When non-null, onPageFinished covers the page with the white screen. The cover lasts up to
     * three seconds, or less if the page reports that its scroll position was restored.
     */
    private String initialScrollElement;
    /**
     * Vertical offset in CSS pixels. onPause asks the page for window.scrollY and stores it here
     * through WebAppJavaScriptInterface.onScroll, and onPageFinished scrolls back to it. It starts
     * at 0, so a first load scrolls to the top.
     */
    private int initialScrollMargin;

    /**
     * Hash of the article whose HTML was last handed to the WebView. refresh reloads the HTML only
     * when the model's hash differs from it or it is null. onCreateView resets it to null because
     * a newly inflated WebView starts empty.
     */
    private String currentHash;

    /**
     * False from the moment new HTML is loaded until onPageFinished runs. Until then refresh keeps
     * the progress view up, and setMenuVisibility does not mark the article read.
     */
    private boolean pageLoaded;
    private ScaleGestureDetector gestureDetector;
    private WebScrollListener scrollListener;

    /**
     * Exposed to page scripts under the name "WebScrollListener". The injected scroll script
     * reports the element at the top of the screen here 500 ms after scrolling stops. Script calls
     * arrive off the UI thread, so UI work is posted to a view.
     */
    public class WebScrollListener {
        private String element;
        private int margin;

        @JavascriptInterface
        public void onScrollPositionChange(String topElementCssSelector, int topElementTopMargin) {
            Log.d("WebScrollListener", "Scroll position changed: " + topElementCssSelector + " " + topElementTopMargin);
            element = topElementCssSelector;
            margin = topElementTopMargin;
        }

        @JavascriptInterface
        public void onScrollPositionRestored() {
            // Posting to the view moves the work onto the UI thread. After 300 ms it hides the
            // white cover, earlier than the three-second fallback set in onPageFinished.
            whiteScreen.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("WebScrollListener", "Scroll position restored");
                    whiteScreen.setVisibility(View.GONE);
                }
            }, 300);
        }
    }

    /**
     * Used when a link opens another article. It carries the optional anchor so the new page can
     * jump to a section.
     */
    public static ArticlePageFragment getFragment(ArticleInfoView articleInfo) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENT_PRESS_ID, articleInfo.Press_Id);
        bundle.putInt(ARGUMENT_MAGAZINE_ID, articleInfo.Magazine_Id);
        bundle.putInt(ARGUMENT_ARTICLE_ID, articleInfo.Id);
        if (articleInfo.articleAnchor != null)
            bundle.putString(ARTICLE_ANCHOR, articleInfo.articleAnchor);

        ArticlePageFragment fragment = new ArticlePageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ArticlePageFragment getFragment(ArticleInfoView articleInfo, int magazineColor) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENT_PRESS_ID, articleInfo.Press_Id);
        bundle.putInt(ARGUMENT_MAGAZINE_ID, articleInfo.Magazine_Id);
        bundle.putInt(ARGUMENT_ARTICLE_ID, articleInfo.Id);
        bundle.putInt(ARGUMENT_COLOR, magazineColor);

        ArticlePageFragment fragment = new ArticlePageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be present, so the fragment has to be built through one of the
        // getFragment factories or these reads fail.
        pressId = getArguments().getInt(ARGUMENT_PRESS_ID);
        magazineId = getArguments().getInt(ARGUMENT_MAGAZINE_ID);
        articleId = getArguments().getInt(ARGUMENT_ARTICLE_ID);
        if (getArguments().containsKey(ARTICLE_ANCHOR)) {
            articleAnchor = getArguments().getString(ARTICLE_ANCHOR);
        }

        // Both lookups use the ids from the arguments. The ArticleContent instance is the model
        // whose listener callbacks drive refresh.
        magazine = MagazinesList.getInstance(pressId).getMagazine(magazineId);
        ArticleContent.ArticleIdentifier articleIdentifier = new ArticleContent.ArticleIdentifier(pressId, magazineId, articleId);
        articleContent = ArticleContent.getInstance(articleIdentifier);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Builds the WebView with JavaScript on and registers both bridge objects. It installs the
        // routing WebViewClient, restores any saved WebView state, and finds the paywall,
        // progress, error and hint views. Touch events on the WebView are passed through this
        // fragment's scale detector.
        View rootView = inflater.inflate(R.layout.fragment_article_view, container, false);

        articleWebView = (WebView) rootView.findViewById(R.id.articleWebView);
        articleWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        articleWebView.setScrollbarFadingEnabled(false);
        articleWebView.getSettings().setJavaScriptEnabled(true);
        // The name "Android" matches the calls the injected scripts make:
        // window.Android.setSwipeLock, window.Android.showPoi and Android.onScroll.
        articleWebView.addJavascriptInterface(new WebAppJavaScriptInterface(), "Android");
        scrollListener = new WebScrollListener();
        articleWebView.addJavascriptInterface(scrollListener, "WebScrollListener");

        articlePaywallLogin  = (ViewGroup) rootView.findViewById(R.id.article_paywall_login);

        articleWebView.setWebChromeClient(new WebChromeClient());

        whiteScreen = rootView.findViewById(R.id.whiteScreen);

        // A new view has no page loaded, so clearing these forces the next refresh to load the
        // HTML again instead of showing a blank WebView.
        currentHash = null;
        pageLoaded = false;

        // The client is set on a restored view too: its page-finished call shows the article.
        articleWebView.setWebViewClient(new WebViewClient() {

            // Returns the last path segment of the URL. For example, ".../fonts/PTSans.otf" gives
            // "PTSans.otf". An empty URL, or one ending in "/", gives null.
            private String getFilename(String url) {
                if (TextUtils.isEmpty(url)) {
                    return null;
                }
                Pattern p = Pattern.compile("/([^/]+)$");
                Matcher m = p.matcher(url);
                if (m.find()) {
                    return m.group(1);
                }
                return null;
            }

            // Serves a font bundled with the app when its file name matches one known to
            // FontsManager. It returns null when there is no match or reading fails, and the
            // caller then falls back to the normal network load.
            private WebResourceResponse loadLocalFont(String url) {
                try {
                    String filename = getFilename(url);
                    if (!TextUtils.isEmpty(filename)) {
                        FontsManager.Font font = FontsManager.getInstance().getFont(filename);
                        if (font != null) {
                            return new WebResourceResponse("application/x-font-opentype", "UTF-8", font.getStream());
                        }
                    }
                } catch (Exception e) {
                    Log.d("Failed to load font", e);
                }
                return null;
            }

            // On API 21 and above the WebView calls this request-based overload. The URL-string
            // overload below covers older versions, and both try a local font first.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                WebResourceResponse result = loadLocalFont(request.getUrl().toString());
                if (result != null) {
                    return result;
                }
                return super.shouldInterceptRequest(view, request);
            }

            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse result = loadLocalFont(url);
                if (result != null) {
                    return result;
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                Log.d("Article", "Page finished: " + articleId);
                // The white screen hides the page while it jumps to its earlier position. The
                // timed hide guarantees the cover goes away even if the page never reports the
                // restore.
                if (initialScrollElement != null) {
                    whiteScreen.setVisibility(View.VISIBLE);
                    whiteScreen.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            whiteScreen.setVisibility(View.GONE);
                        }
                    }, 3000);

                    articleWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("Article", "Attempting to restore scroll position: articleId: " + articleId + "; scrollElement: " + initialScrollElement + "; scrollMargin: " + initialScrollMargin);
                        }
                    }, 300);
                }

                // restore the saved scroll offset unless the url points to an anchor (#)
                if (!url.contains("#")) {
                    articleWebView.loadUrl("javascript:window.scrollTo(0, " + initialScrollMargin + ");");
                }
                // Marking the page loaded before calling refresh lets refresh take its last
                // branch: it shows the WebView and marks the article read if the page is visible.
                pageLoaded = true;
                refresh();
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                System.out.println("СУКА " + url);

                // Hands the parsed mailto fields to a mail app and then reloads the page. With no
                // activity attached, the URL is left to the WebView.
                if (url.startsWith("mailto:")) {
                    Activity activity = getActivity();
                    if (activity == null) {
                        return false;
                    }

                    MailTo mt = MailTo.parse(url);

                    Intent i = newEmailIntent(mt.getTo(),mt.getSubject(), mt.getBody(), mt.getCc());
                    activity.startActivity(i);

                    view.reload();
                    return true;
                } else {

                    final Uri uri = Uri.parse(url);

                    // Two candidates are taken from the URL: the "id" query parameter and the last
                    // path segment. The numeric-id, UUID, image-file and npd-doc tests below use
                    // these.
                    String articleId = uri.getQueryParameter("id");
                    String npdNumber = uri.getLastPathSegment();

                    Log.d(url);
                    // Only a numeric id names an article; other ids go on to the rules below
                    if (articleId != null && articleId.matches("\\d+")) {

                        // switch to article view article from query param
                        int articleIdFromUri = Integer.parseInt(articleId,10);
                        setCurrentFragment(ArticlesPagerFragment.newInstance(pressId, articleIdFromUri, magazine.getFullName()));
                    } else if (npdNumber != null && Pattern.matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}", npdNumber)) {

                        // This branch is reached when the last segment has the 8-4-4-4-12
                        // hex-digit layout of a UUID. That segment is passed on as the document
                        // number. Without a connection only an error message is shown.
                        if (EkioskContext.isOnline) {
                            // switch to view html view npd
                            setCurrentFragment(NpdFragment.newInstance(ArticlePageFragment.this.articleId, pressId, npdNumber, 0, 0, null));
                        } else {
                            showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.NoInternet);
                        }
                    } else if (url.contains("npd-doc")) {
                        if(EkioskContext.isOnline) {
                            try {
                                // The npmid and npid parameters must be present and numeric. A
                                // missing one makes Integer.parseInt throw, and the catch shows
                                // the generic application error instead.
                                setCurrentFragment(NpdFragment.newInstance(ArticlePageFragment.this.articleId, pressId,
                                                                            npdNumber,
                                                                            Integer.parseInt(uri.getQueryParameter("npmid")),
                                                                            Integer.parseInt(uri.getQueryParameter("npid")),
                                                                            uri.getQueryParameter("anchor")));
                            } catch (Exception e) {
                                showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.AppError);
                            }
                        } else {
                            showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.NoInternet);
                        }
                    } else if (npdNumber != null && action_media.ekiosk.util.common.TextUtils.isImageFile(npdNumber)) {

                        // Opens the image full screen only when the content frame holds an
                        // ArticlesPagerFragment. The cast relies on that fragment implementing
                        // ActivityWithFullscreenImage, and in any other case the tap does nothing.
                        FragmentManager manager = getBaseActivity().getSupportFragmentManager();
                        Fragment currentFragment = manager.findFragmentById(R.id.base_content_frame);

                        if (currentFragment != null && currentFragment instanceof ArticlesPagerFragment) {
                            ((ActivityWithFullscreenImage) currentFragment).displayFullscreenImage(url);
                        }
                    } else if (uri.getScheme().equalsIgnoreCase("article")) {
                        // links with the "article" scheme are ignored
                    } else if (url.contains("http://push.kiosk.example/action.html")) {
                        // Takes everything after "points=" in the still-encoded query and decodes
                        // it into the name of a page variable. For example, a query of
                        // "points=poi1" yields "poi1".
                        Pattern p = Pattern.compile("points=(.*)");
                        Matcher m = p.matcher(uri.getEncodedQuery());
                        if (m.find()) {
                            String pointsVarName = Uri.decode(m.group(1));
                            // JSONObject.quote turns the name into a JavaScript string literal,
                            // and Uri.encode keeps it intact inside the javascript: URL. The page
                            // then passes window["poi1"] to showPoi. If "points=" is absent, the
                            // branch falls through to the final return true.
                            String loadUrl = "javascript:window.Android.showPoi(window[" + Uri.encode(JSONObject.quote(pointsVarName)) + "])";
                            view.loadUrl(loadUrl);
                            return true;
                        }
                    } else if (URLUtil.isNetworkUrl(url) && Pattern.compile("\\bfile").matcher(url).find()) {
                        // A file over http(s): "file" starts a word, not inside one such as "profile"
                        downloadFile(url, null, null);
                    } else if (ArticleInfoView.checkUrlIfArticle(url)) {
                        if (EkioskContext.isOnline) {
                            // The article lookup is asynchronous. On success this page is replaced
                            // by a page for the found article; on failure the link goes to an
                            // external viewer.
                            ArticleInfoView.fromUrl(url, pressId, new ArticleInfoView.getAsyncArticleInfo.ArticleInfoListener() {
                                @Override
                                public void onArticleInfo(ArticleInfoView articleInfoView) {
                                    setCurrentFragment(ArticlePageFragment.getFragment(articleInfoView));
                                }

                                @Override
                                public void onFail() {
                                    //show error and open article in an external viewer
                                    showMessage(BaseActivity.MessageType.ERROR, R.string.article_open_error);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    // The page may have been left while the article was looked up
                                    if (getContext() != null)
                                        getContext().startActivity(intent);
                                }
                            });
                        } else {
                            showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.NoInternet);
                        }
                    } else {
                        try {
                            Pattern p = Pattern.compile("http[s]?://.*?/(\\d*)#(.*)");
                            Matcher m = p.matcher(url);
                            if (m.find()) {
                                String articleIdString = m.group(1);
                                String articleAnchor = m.group(2);
                                setCurrentFragment(ArticlesPagerFragment.newInstance(pressId, Integer.parseInt(articleIdString, 10), magazine.getFullName(), articleAnchor));
                            } else {
                                loadPureLink(view, url, uri);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            loadPureLink(view, url, uri);
                        }
                    }
                }
                // Returning true tells the WebView that the URL was handled here, so it does not
                // navigate to it on its own.
                return true;
            }
        });

        // Restores the WebView's history and state from the saved bundle, if any. The
        // WebViewClient is set first so the finished-page callback also runs for the restored
        // page.
        if (savedInstanceState != null) {
            articleWebView.restoreState(savedInstanceState);
        }

        // Downloads the WebView starts by itself use the same permission and DownloadManager path
        // as file links.
        articleWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                downloadFile(url, contentDisposition, mimetype);
            }
        });

        articlePaywall  = (ViewGroup) rootView.findViewById(R.id.articleContentPaywallView);
        articlePaywallRubricName  = (TextView) articlePaywall.findViewById(R.id.articlePaywallRubricName);
        articlePaywallTitle       = (TextView) articlePaywall.findViewById(R.id.articlePaywallTitle);
        articlePaywallAnnotation  = (TextView) articlePaywall.findViewById(R.id.articlePaywallAnnotation);

        articleButtonSubscribe = (Button) articlePaywall.findViewById(R.id.articleButtonSubscribe);
        articlePaywallImage    = (ImageView) articlePaywall.findViewById(R.id.articlePaywallImage);

        articleProgress = rootView.findViewById(R.id.articleProgress);
        articleError = rootView.findViewById(R.id.articleError);
        pinchHintText = (TextView)rootView.findViewById(R.id.articlePinchToast);

        // The detector turns two-finger gestures into the onScale callbacks below. onTouch feeds
        // it every event on the WebView.
        gestureDetector = new ScaleGestureDetector(getActivity(), this);
        articleWebView.setOnTouchListener(this);

        return rootView;
    }

    /**
     * Loads the link inside this WebView. If that throws, the URI goes to an external viewer
     * through ACTION_VIEW, which requires the fragment to still be attached.
     */
    private void loadPureLink(WebView view, String url, Uri uri) {
        try {

            view.loadUrl(url);

        } catch (Exception e) {

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }
    }

    /**
     * Builds a send intent whose message/rfc822 type limits handlers to apps that take mail. The
     * recipient address is wrapped in a one-element array, as EXTRA_EMAIL expects.
     */
    private Intent newEmailIntent(String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Downloading needs storage write permission, so the helper asks for it first. Granting
     * continues the download, while a denial or a blocked request only shows the failure toast. A
     * detached fragment returns without asking.
     */
    private void downloadFile(final String url, final String contentDescriptor, final String mimeType) {

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        RuntimePermissionHelper permissionHelper = new RuntimePermissionHelper(activity);
        permissionHelper.requestPermissions(new RuntimePermissionHelper.PermissionsEvents() {
            @Override
            public void onGranted() {
                continueDownloading(url, contentDescriptor, mimeType);
            }

            @Override
            public void onDenied() {
                showDownloadingError();
            }

            @Override
            public void onBlocked() {
                showDownloadingError();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Queues the file with the system DownloadManager into the public Downloads folder under a
     * name guessed from the URL, content disposition and MIME type. A notification stays visible
     * until the download completes. The toast uses the application context, so it does not hold on
     * to the activity.
     */
    private void continueDownloading(String url, String contentDescriptor, String mimeType) {

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Context context = activity.getApplicationContext();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                URLUtil.guessFileName(url, contentDescriptor, mimeType));

        final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);

        Toast.makeText(context, context.getText(R.string.document_downloading_toast), Toast.LENGTH_SHORT).show();
    }

    private void showDownloadingError() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        Context context = activity.getApplicationContext();
        Toast.makeText(context, context.getText(R.string.document_downloading_fail_toast), Toast.LENGTH_SHORT).show();
    }

    /**
     * The listeners added here are removed in onPause, so model and login callbacks arrive only
     * while the page is resumed. refresh runs at once to show the current state before any update
     * finishes.
     */
    @Override
    public void onResume() {
        super.onResume();
        AuthManager.INSTANCE.addAuthListener(this);
        articleContent.addListener(this);

        // An update is started when the article has polls, when the model asks for one, or when
        // there is no article or its content is empty. Polls are refetched even when the article
        // is otherwise complete.
        if (articleContent.hasPolls() || articleContent.needsUpdate()
                || articleContent.getArticle() == null
                || action_media.ekiosk.util.common.TextUtils.isEmpty(articleContent.getArticle().Content)) {
            articleContent.update();
        }

        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        AuthManager.INSTANCE.removeAuthListener(this);
        articleContent.removeListener(this);

        // Asks the page for its current vertical scroll. The page answers through
        // WebAppJavaScriptInterface.onScroll, which stores it in initialScrollMargin for the next
        // page load.
        articleWebView.loadUrl("javascript:Android.onScroll(window.scrollY)");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onUpdateStarted(ArticleContent updatableModel) {
        refresh();
    }

    @Override
    public void onUpdateSuccessful(ArticleContent updateModel) {
        refresh();
    }

    @Override
    public void onUpdateFailed(ArticleContent updateModel, Const.ToastMessage error) {
        refresh();
    }

    private void refresh() {
        // Everything is hidden first, so exactly one of progress, paywall, WebView or error ends
        // up visible. The one exception is the offline no-content case, which shows a warning
        // message with every view hidden.
        articleWebView.setVisibility(View.GONE);
        articlePaywall.setVisibility(View.GONE);
        articleProgress.setVisibility(View.GONE);
        articleError.setVisibility(View.GONE);

        // With data but empty content, the article is either still loading or not readable here:
        // it is paywalled when online, and needs a connection when offline.
        if (articleContent.hasData()) {
            if (TextUtils.isEmpty(articleContent.getArticle().Content)) {
                if (articleContent.isUpdateInProgress()) {
                    articleProgress.setVisibility(View.VISIBLE);
                } else if (EkioskContext.isOnline) {
                    articlePaywall.setVisibility(View.VISIBLE);
                    refreshPaywall();
                } else {
                    showMessage(BaseActivity.MessageType.WARNING, R.string.error_article_online_read);
                }
            } else if (currentHash == null || !TextUtils.equals(currentHash, articleContent.getArticle().Hash)) {
                // Loading starts only when the hash differs from the loaded one. For example,
                // after a poll refetch that returns the same hash, the existing page stays and no
                // reload or scroll jump happens.
                currentHash = articleContent.getArticle().Hash;
                pageLoaded = false;
                articleWebView.loadDataWithBaseURL(String.format("http://%1$s", PressHelper.INSTANCE.getPressById(pressId).getDomain()),
                        new HtmlBuilder(articleContent).build(),
                        "text/html",
                        "UTF-8",
                        null);
                articleProgress.setVisibility(View.VISIBLE);
            } else if (!pageLoaded) {
                // HTML has been handed to the WebView, but onPageFinished has not yet run for it.
                articleProgress.setVisibility(View.VISIBLE);
            } else {
                articleWebView.setVisibility(View.VISIBLE);
                // A pager keeps neighbouring pages resumed, so the visibility hint is checked to
                // mark the article read only while it is the page shown.
                if (this.getUserVisibleHint()) {
                    switchArticleRead();
                }
            }
        } else if (articleContent.isUpdateInProgress()) {
            articleProgress.setVisibility(View.VISIBLE);
        } else {
            articleError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setMenuVisibility(boolean visibility) {
        super.setMenuVisibility(visibility);
        if (visibility && pageLoaded) {
            switchArticleRead();
        }
    }

    private void switchArticleRead() {
        // Marks the article read the first time only; later calls just log that it was already
        // read.
        if (!articleContent.getArticle().isRead()) {
            Log.d("Reading article " + articleId);
            articleContent.getArticle().setRead();
        } else {
            Log.d("Article " + articleId + " already read");
        }
    }

    /**
     * Fills the paywall from the article's metadata. It shows the login block only to users who
     * are not logged in and hides the subscribe button for magazines that cannot be subscribed to.
     */
    private void refreshPaywall() {
        RubricView rubric = EkioskContext.getRubric(articleContent.getArticle().Press_Id, articleContent.getArticle().Rubricator_Id);

        if (rubric != null)
            articlePaywallRubricName.setText(rubric.Name);

        articlePaywallTitle.setText(Html.fromHtml(articleContent.getArticle().Title));
        articlePaywallAnnotation.setText(Html.fromHtml(articleContent.getArticle().Annotation));

        if (!magazine.isSubscribable())
            articleButtonSubscribe.setVisibility(View.GONE);

        articlePaywallLogin.setVisibility(EkioskContext.isLoggedIn() ? View.GONE : View.VISIBLE);

        // The thumbnail URL has four parts: two string resources, then "0x" followed by half the
        // display width and a slash, then the image path. For example, a 1080-pixel-wide display
        // gives "0x540/".
        if (!action_media.ekiosk.util.common.TextUtils.isEmpty(articleContent.getArticle().getArticleMainImage()))
            Glide.with(this)
                 .load(String.format("%1$s%2$s%3$s%4$s", EkioskContext.getContext().getString(R.string.tbnUrl),
                                               EkioskContext.getContext().getString(R.string.tbnResizeFillingZoom),
                                               "0x" + EkioskContext.displaySize.x / 2 + "/" ,
                                               articleContent.getArticle().getArticleMainImage()))
                 .into(articlePaywallImage);

        articleButtonSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click reads the article id when it happens, so it uses the article the model
                // holds at that moment.
                setCurrentFragment(SubscribeFragment.newInstance(pressId, articleContent.getArticle().Id));
            }
        });
    }

    /**
     * Assembles the page in build: the article content, then attachments, then styles and scripts
     * inserted just before the closing body tag. Several scripts run on DOMContentLoaded and
     * expect elements the article content provides, such as an element with class "header".
     */
    private static class HtmlBuilder {
        private StringBuilder html;
        private ArticleContent article;
        private String initialScrollElement;
        private int initialScrollMargin;
        private ArticleStyle style;

        private HtmlBuilder(ArticleContent articleContent) {
            article = articleContent;
            html = new StringBuilder();
            style = ArticleStyle.fromPressId(articleContent.getArticle().Press_Id);
        }

        public void setInitialScrollElement(String element) {
            initialScrollElement = element;
        }

        public void setInitialScrollMargin(int margin) {
            initialScrollMargin = margin;
        }

        /**
         * Empty content is skipped. Each insert lands directly before "</body>", so later calls
         * end up after earlier ones; without a body tag the content is appended at the end.
         */
        private void appendHtml(String content) {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            int insertPosition = html.indexOf("</body>");
            if (insertPosition != -1) {
                html.insert(insertPosition, content);
            } else {
                html.append(content);
            }
        }

        private void appendStyle(String css) {
            appendHtml("<style>\n" + css + "\n</style>");
        }

        private void appendScript(String js) {
            appendHtml("<script>\n" + js + "\n</script>");
        }

        /** The text as it may stand inside a script's single-quoted string. */
        private static String scriptQuoted(String text) {
            // Backslashes are doubled first so the escapes added for quotes are not doubled again.
            // For example, It's becomes It\'s. Carriage returns are dropped, while newlines are
            // left for the caller to handle.
            return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "");
        }

        /**
         * Written with html.append rather than appendHtml, so the attachment block follows the
         * article content as it stands. Nothing is added when the list is null or empty.
         */
        private void appendAttachements(ArticleView article) {
            if (article.Attachments != null && article.Attachments.size() > 0) {
                html.append("<br>")
                        .append("<div class=\"article-main\">")
                        .append("<div class=\"content\">")
                        .append("<p><b>Материалы для скачивания:</b></p>");

                for(AttachmentView attachment : article.Attachments) {

                    // The mask drops the alpha byte so the colour prints as six hex digits. For
                    // example, 0xFF2196F3 becomes 0x2196F3, written as "2196F3".
                    final int linkColor = 0xFFFFFF & EkioskContext.getContext().getResources().getColor(R.color.accentColor);
                    String hexColor = String.format("%06X", linkColor);

                    final String downloadAttachmentString = String.format(Locale.US,
                            "<p><a style=\"text-decoration: none; color: #%s;\" href=\"%s\">%s</a>&nbsp;%s</p>",
                            hexColor, attachment.getLink(), attachment.getFileName(), attachment.getSizeString());

                    html.append(downloadAttachmentString);
                }

                html.append("</div>")
                        .append("</div>")
                        .append("<br>");
            }
        }

        private void appendFontSizeControlScript() {
            // The first call records the body's computed size, and each call moves the root size
            // by 2 px within about 6 px of it. For example, starting from 16: 18, 20, 22, then
            // further increases stop because 22 > 21.9; decreasing likewise stops at 10.
            String script = "function changeFont(increase) {\n" +
                    "    var html = document.getElementsByTagName('html')[0];" +
                    "    var body = document.body;\n" +
                    "    var currentFontSize = parseInt(getComputedStyle(body).fontSize, 10);\n" +
                    "    if (!window.initialFontSize) {\n" +
                    "        window.initialFontSize = currentFontSize;\n" +
                    "    }\n" +
                    "    if (increase && currentFontSize > window.initialFontSize + 5.9) {\n" +
                    "        return;\n" +
                    "    }\n" +
                    "    if (!increase && currentFontSize < window.initialFontSize - 5.9) {\n" +
                    "        return;\n" +
                    "    }\n" +
                    "    var newFontSize = currentFontSize + (increase ? 2 : -2);\n" +
                    "    html.style.fontSize = newFontSize + 'px';\n" +
                    "}\n";

            appendScript(script);
        }

        /**
         * Builds one DOMContentLoaded script that fills the first element of class "header". The
         * rubric goes first, then title, picture and annotation in an order set by the press, then
         * the first author if there is one. The picture block exists only when the article has a
         * main image.
         */
        private void insertHeader() {
            RubricView rubric = EkioskContext.getRubric(article.getArticle().Press_Id, article.getArticle().Rubricator_Id);
            String rubricName = rubric != null ? rubric.Name : "";
            StringBuilder headerCreate = new StringBuilder();

            headerCreate.append("document.addEventListener(\"DOMContentLoaded\", function(event) {");
            headerCreate.append("var header = document.getElementsByClassName(\"header\");");

            if (!action_media.ekiosk.util.common.TextUtils.isEmpty(article.getArticle().getArticleMainImage())) {
                headerCreate.append(articleMainImage());
                headerCreate.append(pictureDiv());
            }

            headerCreate.append(articleTitle());
            headerCreate.append(articleAnnotation(article.getArticle().Annotation));

            headerCreate.append(articleRubric(rubricName));

            headerCreate.append("header[0].appendChild(divRubric);");
            // For press 320 the annotation comes before the picture and title; every other press
            // shows the title first and the annotation last.
            if (article.getArticle().Press_Id == 320) {
                headerCreate.append("header[0].appendChild(divAnnotation);");
                if (!action_media.ekiosk.util.common.TextUtils.isEmpty(article.getArticle().getArticleMainImage())) {
                    headerCreate.append("header[0].appendChild(divPicture);");
                }
                headerCreate.append("header[0].appendChild(divTitle);");
            } else {
                headerCreate.append("header[0].appendChild(divTitle);");
                if (!action_media.ekiosk.util.common.TextUtils.isEmpty(article.getArticle().getArticleMainImage())) {
                    headerCreate.append("header[0].appendChild(divPicture);");
                }
                headerCreate.append("header[0].appendChild(divAnnotation);");
            }

            if (article.getArticle().getFirstAuthor() != null) {
                headerCreate.append(articleAuthor(article.getArticle().getFirstAuthor()));
                headerCreate.append("header[0].appendChild(divAuthor);");
            }

            headerCreate.append("});");

            appendScript(headerCreate.toString());
        }

        /**
         * With a post this yields "<strong>Name,</strong> <span>Post</span>"; without one, only
         * the bold name. Both parts pass through scriptQuoted because they sit inside a
         * single-quoted string.
         */
        private String articleAuthor(ArticleAuthor firstAuthor) {
            StringBuilder articleAuthor = new StringBuilder();
            articleAuthor.append("var divAuthor = document.createElement('div');\n");
            articleAuthor.append("divAuthor.className = 'article-author';\n");
            articleAuthor.append("divAuthor.innerHTML = ");

            if (!action_media.ekiosk.util.common.TextUtils.isEmpty(firstAuthor.getPost())) {
                articleAuthor.append("'<strong>").append(scriptQuoted(firstAuthor.getName())).append(",</strong>")
                        .append(" <span>").append(scriptQuoted(firstAuthor.getPost())).append("</span>'");
            } else {
                articleAuthor.append("'<strong>").append(scriptQuoted(firstAuthor.getName())).append("</strong>'");
            }

            articleAuthor.append(";\n");

            return articleAuthor.toString();
        }

        /**
         * Uses the same thumbnail URL layout as the paywall image. The image is appended to the
         * first ".article-pic" element only once it has loaded, so a failed load leaves the
         * picture block empty.
         */
        private String articleMainImage() {
            final String imageUrl = String.format("%1$s%2$s%3$s%4$s",
                                                  EkioskContext.getContext().getString(R.string.tbnUrl),
                                                  EkioskContext.getContext().getString(R.string.tbnResizeFillingZoom),
                                                  "0x" + EkioskContext.displaySize.x / 2 + "/" ,
                                                  article.getArticle().getArticleMainImage());

            StringBuilder imageCreate = new StringBuilder();

            imageCreate.append("    var divMainImage = new Image();");
            imageCreate.append("       divMainImage.onload=function() {");
            imageCreate.append("        var pic = document.getElementsByClassName(\"article-pic\");");
            imageCreate.append("       pic[0].appendChild(divMainImage); ");
            imageCreate.append("};       divMainImage.src = '").append(imageUrl).append("';");

            return imageCreate.toString();
        }

        private String articleTitle() {
            StringBuilder titleCreate = new StringBuilder();
            titleCreate.append("       var divTitle = document.createElement('div');")
                       .append("       divTitle.innerHTML = \"")
                       .append("           <div class='article-header' style='margin-top:0px !important;'>")
                       .append("               <table style='width:100%;'>")
                       .append("                   <tr>")
                       .append("                       <td style='vertical-align:top; padding:0;'>")
                       .append("                           <div class='article-header-text'>")
                       .append(Html.fromHtml(article.getArticle().Title).toString().replaceAll("\"", "\\\\\""))
                       .append("</div>")
                       .append("                       </td>")
                       .append("                   </tr>")
                       .append("               </table>")
                       .append("           </div>\";")
                       .append(" var headerDiv = divTitle.getElementsByClassName('article-header-text');")
                       .append(new DivStyleBuilder("headerDiv[0]")
                               .withFontFamily(style.getHeaderFontFamily())
                               .withFontSize(style.getHeaderFontSize())
                               .withFontStyle(style.getHeaderFontStyle())
                               .withFontWeight(style.getHeaderFontWeight())
                               .withLineHeight(style.getHeaderLineHeight())
                               .build());
            return titleCreate.toString();
        }

        private String articleAnnotation(String annotation) {
            StringBuilder annotationCreate = new StringBuilder();
            annotationCreate.append("       var divAnnotation = document.createElement('div');")
                            .append("       divAnnotation.className = 'article-annotation';")
                            .append(new DivStyleBuilder("divAnnotation")
                                    .withFontFamily(style.getAnnotationFontFamily())
                                    .withFontSize(style.getAnnotationFontSize())
                                    .withFontWeight(style.getAnnotationFontWeight())
                                    .withFontStyle(style.getAnnotationFontStyle())
                                    .withLineHeight(style.getAnnotationLineHeight())
                                    .withColor(style.getAnnotationColor())
                                    .withMargin(DivStyleBuilder.MarginDirection.TOP, "0.5em")
                                    .withMargin(DivStyleBuilder.MarginDirection.BOTTOM, "0.75em")
                                    .build())
                            .append("       divAnnotation.innerHTML = '")
                            .append(scriptQuoted(annotation.replace("\n", "<br/>")))
                            .append("';");
            return annotationCreate.toString();
        }

        private String articleRubric(String rubricName) {
            // U+2029 counts as a line terminator in JavaScript source and would end the
            // single-quoted string, so it is removed.
            rubricName = rubricName.replaceAll("\\u2029","");

            StringBuilder rubricCreate = new StringBuilder();
            rubricCreate.append("var divRubric = document.createElement('div');")
                        .append("       divRubric.className = 'article-header';")
                        .append(new DivStyleBuilder("divRubric")
                                .withFontFamily(style.getRubricFontFamily())
                                .withFontSize(style.getRubricFontSize())
                                .withFontWeight(style.getRubricFontWeight())
                                .withColor(style.getRubricColor())
                                .build())
                        .append("       divRubric.innerHTML = '")
                        .append(scriptQuoted(rubricName))
                        .append("';");

            return rubricCreate.toString();

        }

        /**
         * Touching the body unlocks the pager, and this capture listener on an ancestor runs
         * before a table's own touchstart, which then locks it. While a wide table scrolls, the
         * lock lifts at either edge when the finger moves outward past its start, so the pager can
         * turn the page. End, cancel and click always unlock.
         */
        private void appendSwipeControlScript() {
            appendScript("   var lastTouchPageX = 0;\n" +
                         "   document.body.addEventListener('touchstart', function(event) {\n" +
                         "       window.Android.setSwipeLock(false);\n" +
                         "   }, true);\n" +
                         "   var overflowElementList = document.getElementsByClassName(\"cool-table-wrap\");\n" +
                         "   for (var i = 0; i < overflowElementList.length; i++) {\n" +
                         "       overflowElementList[i].addEventListener('touchmove', function(event) {\n" +
                         "           if (this.scrollLeft <= 0 && event.touches[0].pageX > lastTouchPageX) {\n" +
                         "               window.Android.setSwipeLock(false);\n" +
                         "           }\n" +
                         "           if (this.offsetWidth + this.scrollLeft >= this.scrollWidth && event.touches[0].pageX < lastTouchPageX) {\n" +
                         "               window.Android.setSwipeLock(false);\n" +
                         "           }\n" +
                         "       }, true);\n" +
                         "       overflowElementList[i].addEventListener('touchstart', function(event) {\n" +
                         "           lastTouchPageX = event.touches[0].pageX;\n" +
                         "           window.Android.setSwipeLock(true);\n" +
                         "       }, true);\n" +
                         "       overflowElementList[i].addEventListener('touchend', function(event) {\n" +
                         "           window.Android.setSwipeLock(false);\n" +
                         "       }, true);\n" +
                         "       overflowElementList[i].addEventListener('touchcancel', function(event) {\n" +
                         "           window.Android.setSwipeLock(false);\n" +
                         "       }, true);\n" +
                         "       overflowElementList[i].addEventListener('click', function(event) {\n" +
                         "           window.Android.setSwipeLock(false);\n" +
                         "       }, true);\n" +
                         "   }\n");
        }

        /**
         * After scrolling stops for 500 ms, the script finds an element crossing x=100 and shorter
         * than 500 px, probing downward from the top in 50 px steps. It reports a CSS path to that
         * element plus the element's top offset. For example, the third <p> inside div#content
         * reports "div#content > p:nth-of-type(3)".
         */
        private void appendScrollControlScript() {
            appendScript("var findSmallElementOnScreen = function() {\n" +
                         "\tvar SIZE_LIMIT = 500;\n" +
                         "\tvar elem = undefined;\n" +
                         "\tvar offsetY = 0;\n" +
                         "\twhile (!elem) {\n" +
                         "\t\tvar e = document.elementFromPoint(100, offsetY);\n" +
                         "\t\tif (e.getBoundingClientRect().height < SIZE_LIMIT) {\n" +
                         "\t\t\telem = e;\n" +
                         "\t\t} else {\n" +
                         "\t\t\toffsetY += 50;\n" +
                         "\t\t}\n" +
                         "\t}\n" +
                         "\treturn elem;\n" +
                         "};\n" +
                         "\n" +
                         "var getCssSelector = function(el) {\n" +
                         "\tif (!(el instanceof Element)) \n" +
                         "\t\treturn;\n" +
                         "\tvar path = [];\n" +
                         "\twhile (el.nodeType === Node.ELEMENT_NODE) {\n" +
                         "\t\tvar selector = el.nodeName.toLowerCase();\n" +
                         "\t\tif (el.id) {\n" +
                         "\t\t\tselector += '#' + el.id;\n" +
                         "\t\t\tpath.unshift(selector);\n" +
                         "\t\t\tbreak;\n" +
                         "\t\t} else {\n" +
                         "\t\t\tvar sib = el, nth = 1;\n" +
                         "\t\t\twhile (sib = sib.previousElementSibling) {\n" +
                         "\t\t\t\tif (sib.nodeName.toLowerCase() == selector)\n" +
                         "\t\t\t\t   nth++;\n" +
                         "\t\t\t}\n" +
                         "\t\t\tif (nth != 1)\n" +
                         "\t\t\t\tselector += ':nth-of-type('+nth+')';\n" +
                         "\t\t}\n" +
                         "\t\tpath.unshift(selector);\n" +
                         "\t\tel = el.parentNode;\n" +
                         "\t}\n" +
                         "\treturn path.join(' > ');\t\n" +
                         "};\n" +
                         "\n" +
                         "var reportScrollPosition = function() {\n" +
                         "\tvar elem = findSmallElementOnScreen();\n" +
                         "\tif (elem) {\n" +
                         "\t\tvar selector = getCssSelector(elem);\n" +
                         "\t\tvar offset = elem.getBoundingClientRect().top;\n" +
                         "\t\tWebScrollListener.onScrollPositionChange(selector, offset);\n" +
                         "\t}\n" +
                         "}\n" +
                         "\n" +
                         "var previousTimeout = undefined;\n" +
                         "window.addEventListener('scroll', function() {\n" +
                         "\tclearTimeout(previousTimeout);\n" +
                         "\tpreviousTimeout = setTimeout(reportScrollPosition, 500);\n" +
                         "});\n");
        }

        private String replaceLinksWithPath(String content) {
            List<CachedImage> cachedImages = new ArrayList<>();

            try {
                JSONArray imagesArray = new JSONArray(article.getArticle().TbnImages);
                for (int i = 0; i < imagesArray.length(); i++) {
                    cachedImages.add(CachedImage.fromJSON(imagesArray.getJSONObject(i)));
                }
            } catch (Exception e) {
                Log.e("Error getting images from article");
                e.printStackTrace();
                return content;
            }

            for (CachedImage image : cachedImages) {
                if (content.contains(image.getImageUrl())) {
                    content = content.replace(image.getImageUrl(), "file:///" + image.getImagePath());
                }
            }

            return content;
        }

        public String build() {

            // The steps run in a fixed order: content, attachments, styles, header, polls, then
            // the swipe, scroll and font scripts. Because appendHtml inserts before "</body>",
            // this is also the order in which they appear in the page.
            String articleHtml = article.getArticle().Content;

            if (!EkioskContext.isOnline) {
                articleHtml = replaceLinksWithPath(articleHtml);
            }

            html.append(articleHtml);
            appendAttachements(article.getArticle());

            //article
            appendStyle("img {" +
                    "    max-width: 100%; " +
                    "    width:auto; " +
                    "    height:auto;" +
                    "} " +
                    ".article-header {" +
                    "   margin: 0 18pt 1em;" +
                    " }" +
                    ".article-annotation {" +
                    " margin: 0 18pt 1em;" +
                    "}" +
                    ".article-author {" +
                    " margin: 0 18pt 1em;" +
                    " font-size: 0.7em;" +
                    " color: #515762;" +
                    "}" +
                    ".article-header .article-header-text {" +
                    "   font-size: 1.5em;" +
                    "   font-weight: 900;" +
                    " }" +
                    ".article-basement {" +
                    "   background-color:#ccc;" +
                    "   margin: 0 18pt 1em;" +
                    " }" +
                    ".article-basement .article-basement-favorite-text {" +
                    "   font-size: 16pt;" +
                    "   font-weight: 200; " +
                    "   color: #aaa;" +
                    "}" +
                    "img.favorite-img {" +
                    "    max-width: 44px !important; " +
                    "    width:44px !important; " +
                    "    height:44px !important;" +
                    "}" +
                    "" +
                    "iframe {" +
                    "position: relative !important;" +
                    "height: initial !important;" +
                    "}" +
                    ".media-frame {" +
                    "padding-bottom: 0px !important;" +
                    "height: initial !important;" +
                    "}");

            // hide the basement when there is no token
            if (RTokenManager.getInstance().getRToken() == null &&
                    EkioskContext.getId2Token() == null) {
                // Without either token the basement and favourite icon are hidden. This rule comes
                // after the base style, so it overrides it.
                appendStyle(".article-basement {" +
                                "   display: none;" +
                                "}" +
                                ".favorite-img {" +
                                "   display: none;" +
                                "}"
                );
            }

            insertHeader();

            insertPoll();

            appendSwipeControlScript();

            appendScrollControlScript();

            appendFontSizeControlScript();

            return html.toString();
        }

        /**
         * Adds nothing when the article has no polls. The poll stylesheet is added only when the
         * content does not already mention ".pollitem", and one script is added per poll.
         */
        private void insertPoll() {
            if (article.getArticle().getArticlePolls().isEmpty()) {
                return ;
            }

            if (!article.getArticle().Content.contains(".pollitem")) {
                appendStyle(pollStyle());
            }

            for (ArticlePoll poll : article.getArticle().getArticlePolls()) {
                appendScript(pollAppend(poll));
            }
        }

        /**
         * On DOMContentLoaded the script finds the <pollopinion> element whose id attribute equals
         * the poll id, using a loose comparison against a number. It replaces that element's
         * contents with the poll's markup, and a missing element leaves the page unchanged.
         */
        private String pollAppend(ArticlePoll poll) {
            StringBuilder pollCreate = new StringBuilder();
            pollCreate.append("document.addEventListener(\"DOMContentLoaded\", function(event) {");
            pollCreate.append("var polls = document.getElementsByTagName(\"pollopinion\");");
            pollCreate.append("var poll;");
            pollCreate.append("for (var i = 0; i < polls.length; i++) { ");
            pollCreate.append("console.log(polls[i]);");
            pollCreate.append("    if (polls[i].getAttribute(\"id\") == ").append(poll.getPollId()).append(") {");
            pollCreate.append("        poll = polls[i];");
            pollCreate.append("        console.log('Found poll');");
            pollCreate.append("    }");
            pollCreate.append("}");
            pollCreate.append("if (poll) {");
            pollCreate.append("    poll.innerHTML =\"").append(poll.getDivClass()).append("\";");
            pollCreate.append("}");
            pollCreate.append("});");

            return pollCreate.toString();
        }

        private String pictureDiv() {
            return "var divPicture = document.createElement('div');" +
                            "divPicture.className = 'article-pic';";
        }

        private String pollStyle() {
            return ".article .main .poll\n" +
                    "{ font-family: 'PT Sans', Arial, Helvetica, sans-serif; position: absolute; right: 0; margin: 0 50px 0 0; width: 176px; font-size: 16px; line-height: 22px; }\n" +
                    ".article .main .poll .pollheader\n" +
                    "{ font-weight: bold; margin: 0 0 27px 0; padding: 0; }\n" +
                    ".article .main .poll .pollquestion\n" +
                    "{ padding-bottom: 27px; margin-top: -27px; }\n" +
                    ".article .main .poll .pollnote\n" +
                    "{ font-size: 12px; line-height: 13px; padding-top: 17px; }\n" +
                    ".article .main .poll .pollitemtext\n" +
                    "{ margin: 0; padding-bottom: 9px; }\n" +
                    ".article .main .poll .pollitempercent\n" +
                    "{ position: relative; margin: 17px 0 -1px 0; top: -8px; border-bottom-width: 1px; border-bottom-style: solid; border-bottom-color: #000; height: 0; text-indent: -9000px; }\n" +
                    ".article .main .poll .pollitempercent:after\n" +
                    "{ content: \"\"; height: 9px; position: absolute; right: -9px; top: -5px; width: 9px; background: #fff; border: 1px solid #000; -webkit-border-radius: 1000px; -moz-border-radius: 1000px; border-radius: 1000px; }\n" +
                    ".article .main .poll .pollitempercent.zero:after\n" +
                    "{ display: none; }\n" +
                    "/* Живой опрос */\n" +
                    ".article .main .poll.pollopinion {\n" +
                    "}\n" +
                    ".article .main .poll.pollopinion.backside .back\n" +
                    "{ -webkit-transform: rotateY(0deg); -moz-transform: rotateY(0deg); -o-transform: rotateY(0deg); -ms-transform: rotateY(0deg); transform: rotateY(0deg); }\n" +
                    ".article .main .poll.pollopinion.backside .front\n" +
                    "{ -webkit-transform: rotateY(180deg); -moz-transform: rotateY(180deg); -o-transform: rotateY(180deg); -ms-transform: rotateY(180deg); transform: rotateY(180deg); }\n" +
                    ".article .main .poll.pollopinion.frontside .back\n" +
                    "{ -webkit-transform: rotateY(180deg); -moz-transform: rotateY(180deg); -o-transform: rotateY(180deg); -ms-transform: rotateY(180deg); transform: rotateY(180deg); }\n" +
                    ".article .main .poll.pollopinion.frontside .front\n" +
                    "{ -webkit-transform: rotateY(0deg); -moz-transform: rotateY(0deg); -o-transform: rotateY(0deg); -ms-transform: rotateY(0deg); transform: rotateY(0deg); }\n" +
                    ".article .main .poll.pollopinion .front, .article .main .poll.pollopinion .back\n" +
                    "{ -webkit-backface-visibility: hidden; -moz-backface-visibility: hidden; -ms-backface-visibility: hidden; backface-visibility: hidden; -webkit-transition: 0.6s; -webkit-transform-style: preserve-3d; -webkit-transform: rotateY(0deg); -moz-transition: 0.6s; -moz-transform-style: preserve-3d; -moz-transform: rotateY(0deg); -o-transition: 0.6s; -o-transform-style: preserve-3d; -o-transform: rotateY(0deg); -ms-transition: 0.6s; -ms-transform-style: preserve-3d; -ms-transform: rotateY(0deg); transition: 0.6s; transform-style: preserve-3d; transform: rotateY(0deg); }\n" +
                    ".article .main .poll.pollopinion .front\n" +
                    "{ -webkit-transform: rotateY(0deg); -ms-transform: rotateY(0deg); z-index: 2; position: relative; }\n" +
                    ".article .main .poll.pollopinion .back\n" +
                    "{ -webkit-transform: rotateY(-180deg); -moz-transform: rotateY(-180deg); -o-transform: rotateY(-180deg); -ms-transform: rotateY(-180deg); transform: rotateY(-180deg); z-index: 1; position: absolute; top: 0; left: 0; right: 0; }\n" +
                    ".article .main .poll.pollopinion input[type=\"radio\"]\n" +
                    "{ float: left; margin: 5px 5px 0 0; padding: 0; }\n" +
                    ".article .main .poll.pollopinion input[type=\"radio\"]:checked + label\n" +
                    "{ font-weight: bold; }\n" +
                    ".article .main .poll.pollopinion button\n" +
                    "{ background: #000; -moz-border-radius: 5px; -webkit-border-radius: 5px; border-radius: 5px; border: 0px none; font-family: 'PT Sans', Arial, Helvetica, sans-serif; font-size: 16px; line-height: 22px; font-weight: bold; color: #fff; display: block; width: 100%; padding: 1px 0 4px 0; margin: 5px 0 15px 0; cursor: pointer; }\n" +
                    ".article .main .poll.pollopinion button:disabled\n" +
                    "{ background: #dcddde !important; cursor: default; }\n" +
                    ".article .main .poll.pollopinion label\n" +
                    "{ margin: 0; padding: 0; position: relative; }\n" +
                    ".article .main .poll.pollopinion label::after\n" +
                    "{ content: \"\"; position: relative; display: block; height: 26px; }\n" +
                    ".article .main .poll.pollopinion .pollitem\n" +
                    "{ clear: both; }\n" +
                    ".article .main .poll.pollopinion .pollvote {\n" +
                    "}\n" +
                    ".article .main .poll.pollopinion .pollnote {\n" +
                    "}\n" +
                    ".article .main .poll.pollopinion .pollnote a\n" +
                    "{ cursor: pointer; color: #000; text-decoration: none; border-bottom: 1px dashed rgba(0, 0, 0, 0.2); }\n" +
                    ".article .main .poll.pollopinion .pollnote a:hover\n" +
                    "{ border-bottom: 1px dashed rgba(0, 0, 0, 1); }\n" +
                    ".poll .red\n" +
                    "{ color: #008a83; }\n";
        }

        private String processIFrames() {
            return "document.addEventListener(\"DOMContentLoaded\",function(event){\n" +
                    "  replaceIFramesWithLinks();\n" +
                    "});\n" +
                    "\n" +
                    "function findParent(elm) {\n" +
                    "    var cur = elm;\n" +
                    "    while(cur && cur.parentNode.className != \"content\") {\n" +
                    "        cur = cur.parentNode;\n" +
                    "    }\n" +
                    "    return cur;\n" +
                    "}\n" +
                    "\n" +
                    "function replaceIFramesWithLinks() {\n" +
                    "  var iframeTags = document.getElementsByTagName(\"iframe\");\n" +
                    "\tfor (var i in iframeTags) {\n" +
                    "\t\tvar div = document.createElement('div');\n" +
                    "\t\tdiv.className = \"iframelink\";\n" +
                    "\t\tvar iframeLink = document.createElement('a');\n" +
                    "    \n" +
                    "\t\tiframeLink.setAttribute('href', iframeTags[i].src);\n" +
                    "\t\tvar text = \"Link to iframe\";\n" +
                    "\t\tvar iframeText = document.createTextNode(text);\n" +
                    "\t\tiframeLink.appendChild(iframeText);\n" +
                    "\t\tdiv.appendChild(iframeLink);\n" +
                    "\n" +
                    "\t\tvar currentDiv = findParent(iframeTags[i]);\n" +
                    "\t\tcurrentDiv.parentNode.replaceChild(div, currentDiv);\n" +
                    "\t}\n" +
                    "}";
        }
    }

    @Override
    public boolean onScale(final ScaleGestureDetector detector) {
        if (detector.getScaleFactor() > 1.0) {
            if (detector.getScaleFactor() > 1.5 && !scaleLocked) {
                increaseFont();
                scaleFactor = detector.getScaleFactor();
                scaleLocked = true;
                showZoomSuccess();
                return true;
            }
        } else {
            if (detector.getScaleFactor() < 0.75 && !scaleLocked) {
                scaleFactor = detector.getScaleFactor();
                scaleLocked = true;
                decreaseFont();
                showZoomSuccess();
                return true;
            }
        }
        return false;
    }

    private void showZoomSuccess() {
        // The hint is shown once per install, for five seconds. The flag is saved to preferences
        // before the hint appears, so a second pinch, even in another article page, does not show
        // it again.
        if (!firstZoomToastShown) {
            firstZoomToastShown = true;
            EkioskContext.saveToPreferences("zoom-success", true);
            pinchHintText.setVisibility(View.VISIBLE);
            pinchHintText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pinchHintText.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Log.d("Begin scale factor= " + detector.getScaleFactor());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // Clearing the lock here lets the next pinch change the font again.
        Log.d("End scale factor= " + scaleFactor);
        scaleLocked = false;
        scaleFactor = 1.0f;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Every event goes to the scale detector first. Outside a pinch the event is then handed
        // to the WebView's own handler, so scrolling and taps keep working. During a pinch the
        // WebView does not receive the event.
        boolean result = gestureDetector.onTouchEvent(event);
        if (!gestureDetector.isInProgress()) {
            return view.onTouchEvent(event);
        }
        return result;
    }

    @Override
    public void onLogIn() {
        articleContent.update();
    }

    @Override
    public void onLogOut() {
        articleContent.update();
    }

    public class WebAppJavaScriptInterface {
        @JavascriptInterface
        public void onScroll(int scrollY) {
            // Receives the answer to the request onPause sends, and stores it as the offset
            // onPageFinished scrolls back to on the next load.
            initialScrollMargin = scrollY;
        }

        /**
         * The page's script locks the pager while a wide table is touched, so that a sideways
         * swipe scrolls the table instead of turning the page. Scripts call in on another thread.
         */
        @JavascriptInterface
        public void setSwipeLock(final boolean locked) {
            articleWebView.post(new Runnable() {
                @Override
                public void run() {
                    // The screen is looked up when the task runs. If the content frame holds
                    // nothing that exposes a view pager, the lock request is dropped.
                    if (contentScreen() instanceof ActivityWithViewPager) {
                        ((ActivityWithViewPager) contentScreen()).getViewPager().setSwipeLocked(locked);
                    }
                }
            });
        }

        /**
         * A points-of-interest link hands in its image's XML (a page variable): the image is shown
         * with its tips.
         */
        @JavascriptInterface
        public void showPoi(final String imageXml) {
            articleWebView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The XML is read against the current article. If parsing fails it is only
                        // logged and no image is shown; a screen without full-screen image support
                        // also shows nothing.
                        TippedImage image = TippedImage.fromXml(imageXml, articleContent.getArticle());
                        if (contentScreen() instanceof ActivityWithFullscreenImage) {
                            ((ActivityWithFullscreenImage) contentScreen()).displayImageWithTips(image);
                        }
                    } catch (IOException | XmlPullParserException e) {
                        Log.e("Points of interest not read", e);
                    }
                }
            });
        }
    }

    /** The screen in the content frame, which holds this page's pager. */
    private Fragment contentScreen() {
        return getBaseActivity().getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
    }

    private void increaseFont() {
        // Calls changeFont, which the injected font script defines, so a pinch before the page has
        // loaded has no effect.
        articleWebView.loadUrl("javascript:changeFont(true);");
    }

    private void decreaseFont() {
        articleWebView.loadUrl("javascript:changeFont(false);");
    }
}
