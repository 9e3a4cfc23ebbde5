/*
 * Shows one NPD document as a vertical pager, with one WebView page for each part of the document.
 * Startup is a chain of AsyncTasks. If the arguments carry both ids, it fetches the anchor-to-part
 * map, then the document info, then renders. Otherwise getNpdAsync first turns the guid into
 * module, document and anchor. Each page loads its part's HTML in the background and appends a
 * script that sends link clicks through the "Android" JavaScript bridge. The models, currentPart
 * and goToAnchor are fields that the tasks, the page scripts and the bridge all read and write.
 */
package action_media.ekiosk.activity;

import action_media.ekiosk.R;
import action_media.ekiosk.adapter.npd.NpdPagerAdapter;
import action_media.ekiosk.helper.NpdHelper;
import action_media.ekiosk.model.npd.NpdAnchorsToPartsModel;
import action_media.ekiosk.model.npd.NpdDocumentInfoModel;
import action_media.ekiosk.model.npd.NpdDocumentPartModel;
import action_media.ekiosk.model.npd.NpdHyperLinkTargetModel;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.util.common.TextUtils;
import action_media.ekiosk.util.logging.Log;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewpager.widget.ViewPager;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.Map;

public class NpdFragment extends BaseFragment {

    /**
     * Bundle keys that the newInstance factories write and onCreateView reads back.
     */
    private static final String ARGUMENT_ARTICLE_ID = "article-id";
    private static final String ARGUMENT_PRESS_ID = "press-id";
    private static final String ARGUMENT_NPD_GUIDE = "npd-guide";
    private static final String ARGUMENT_MOD_ID = "mod-id";
    private static final String ARGUMENT_DOC_ID = "doc-id";
    private static final String ARGUMENT_NPD_ANCHOR = "npd-anchor";
    private static final String IS_PURE_LINK = "is_pure_link";


    private static final String TAG = "NpdFragment";
    /** Run in a loaded part: it scrolls to the anchor that the bridge hands over. */
    private static final String GO_TO_ANCHOR = "javascript:window.location.hash = window.Android.getAnchor();";
    /**
     * Both come from the arguments. PressId goes into the document info lookup, and both ids are
     * forwarded when a link opens another document.
     */
    public int ArticleId = 0;
    public int PressId = 0;
    /**
     * Read only when the module or document id is 0. getNpdAsync then resolves it into module,
     * document and anchor.
     */
    public String NpdGuid = null;
    public int NpdModId = 0;
    public int NpdDocId = 0;
    public String NpdAnchor = null;
    /**
     * Href of the pending in-document jump, for example "#sec2"; empty means no jump is pending.
     * getPart clears it, goToPart sets it, and onPageFinished and getAnchor read it.
     */
    public String goToAnchor = "";
    /**
     * The three models below are filled by the startup tasks. Rendering needs the target and the
     * info, and link lookups need the anchor map.
     */
    private NpdDocumentInfoModel npdDocumentInfoModel;
    private NpdHyperLinkTargetModel npdHyperLinkTargetModel;
    private NpdAnchorsToPartsModel npdAnchorsToPartsModel;
    private VerticalViewPager npdPager;
    private NpdPagerAdapter npdPagerAdapter;
    private ViewGroup loader;
    /**
     * 1-based number of the part on screen. renderNpd seeds it from AnchoredPart and
     * onPageSelected updates it; each part task compares its own part number with it.
     */
    public int currentPart;
    private int startingPart;
    private AsyncTask ndpAsyncTask;

    /**
     * Creates a fragment for the given NPD module and document.
     *
     * @param npdModId  Npd Module Id.
     * @param npdDocId  NPD Doc Id
     */
    public static NpdFragment newInstance(int npdModId, long npdDocId) {

        // The long id is narrowed to int because onCreateView reads it with getInt.
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_MOD_ID, npdModId);
        args.putInt(ARGUMENT_DOC_ID, (int) npdDocId);

        NpdFragment fragment = new NpdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a fragment for the given NPD module, document and anchor.
     *
     * @param NpdModId   Npd Module Id.
     * @param npdDocId   Npd Document Id.
     * @param npdAnchor Npd Document Anchor.
     * @return A new instance of fragment NpdFragment.
     */
    public static NpdFragment newInstance(int NpdModId, long npdDocId, String npdAnchor) {

        Bundle args = new Bundle();
        args.putInt(ARGUMENT_MOD_ID, NpdModId);
        args.putInt(ARGUMENT_DOC_ID, (int) npdDocId);
        args.putString(ARGUMENT_NPD_ANCHOR, npdAnchor);
        NpdFragment fragment = new NpdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a fragment linked to an article.
     *
     * @param articleId  Article identifier.
     * @param pressId    Press identifier.
     * @param npdGuid    NpdGuid.
     * @param npdModId   Npd module identifier.
     * @param npdDocId   Npd document identifier.
     * @param npdAnchor Npd Document Anchor.
     * @return A new instance of fragment NpdFragment.
     */
    public static NpdFragment newInstance(int articleId, int pressId, String npdGuid, int npdModId, int npdDocId, String npdAnchor) {

        // Keeps the article and press ids so documents opened from links in this one carry them
        // on. A null guid with non-zero ids skips guid resolution.
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_ARTICLE_ID, articleId);
        args.putInt(ARGUMENT_PRESS_ID, pressId);
        args.putString(ARGUMENT_NPD_GUIDE, npdGuid);
        args.putInt(ARGUMENT_MOD_ID, npdModId);
        args.putInt(ARGUMENT_DOC_ID, npdDocId);
        args.putString(ARGUMENT_NPD_ANCHOR, npdAnchor);
        NpdFragment fragment = new NpdFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * The tasks started here deliver onPostExecute on the main thread only after this method
     * returns, so npdPager is already assigned when they use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.activity_npd, container, false);

        // Looked up before the try, because the catch block and every task hide it.
        loader = (ViewGroup) view.findViewById(R.id.globalMagazinePreloader);

        try {

            Bundle args = this.getArguments();
            if (args != null) {
                ArticleId = args.getInt(ARGUMENT_ARTICLE_ID);
                PressId = args.getInt(ARGUMENT_PRESS_ID);
                NpdGuid = args.getString(ARGUMENT_NPD_GUIDE, null);
                // A missing key reads as 0 or null, which sends startup into the guid branch.
                NpdDocId = args.getInt(ARGUMENT_DOC_ID, 0);

                NpdModId = args.getInt(ARGUMENT_MOD_ID, 0);
                NpdAnchor = args.getString(ARGUMENT_NPD_ANCHOR);
            }

            setTitle(getString(R.string.title_npd));

            // For example, newInstance(5, 12L) goes straight to the anchor-map lookup. With an id
            // of 0, only the guid is known and getNpdAsync resolves it first.
            if (NpdModId != 0 && NpdDocId != 0) {
                npdHyperLinkTargetModel = new NpdHyperLinkTargetModel();

                npdHyperLinkTargetModel.ModuleID = NpdModId;
                npdHyperLinkTargetModel.DocumentID = NpdDocId;
                npdHyperLinkTargetModel.Anchor = NpdAnchor;
                new getNpdAnchorsToPartsAsync().execute(npdHyperLinkTargetModel);
            } else {

                showLoader();
                new getNpdAsync().execute();
            }
        } catch (Exception e) {
            hideLoader();
            showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.AppError, e);
        }

        npdPager = (VerticalViewPager) view.findViewById(R.id.npdPager);

        return view;
    }


    /**
     * Builds the pager adapter and tracks the selected part. An offscreen limit of 1 keeps only
     * the pages next to the visible one alive.
     */
    private void pureRenderNpd() {
        npdPager.setClipToPadding(false);
        npdPager.setPadding(0, 0, 0, 0);
        npdPager.setPageMargin(0);
        npdPager.setOffscreenPageLimit(1);

        // instantiateItem returns the page view before it is attached. The part task adds it to
        // the container once the HTML arrives, and loads part position + 1 because pager positions
        // are 0-based and parts are 1-based.
        npdPagerAdapter = new NpdPagerAdapter(npdHyperLinkTargetModel, npdDocumentInfoModel) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View npdView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_npd_view, container, false);
                new getNpdDocumentPartAsync(container, npdView, position + 1).execute(position);
                return npdView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }
        };

        npdPager.setAdapter(npdPagerAdapter);

        npdPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is part 1, so position 2 sets currentPart to 3.
                currentPart = position + 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Renders only when both the target and the document info are present; otherwise it just hides
     * the loader.
     */
    private void renderNpd() {
        if (npdHyperLinkTargetModel != null && npdDocumentInfoModel != null) {

            // Without an anchored part the document opens at its first part.
            currentPart = npdDocumentInfoModel.AnchoredPart != null ? npdDocumentInfoModel.AnchoredPart : 1;
            startingPart = currentPart + 1;

            pureRenderNpd();

            // Pager items are 0-based, so AnchoredPart 3 selects item 2. Part 1 is item 0 already,
            // so no jump is made, and false means the switch is not animated.
            if (this.npdDocumentInfoModel.AnchoredPart != null && this.npdDocumentInfoModel.AnchoredPart > 1)
                npdPager.setCurrentItem((this.npdDocumentInfoModel.AnchoredPart - 1), false);

        } else
            hideLoader();
    }


    /**
     * Loads one part's HTML off the main thread, then on the main thread fills the page's WebView
     * and attaches the page. position is the 1-based part number.
     */
    public class getNpdDocumentPartAsync extends AsyncTask<Integer, Void, String> {

        private ViewGroup container;
        private View npdView;
        private Integer position;
        private String prevURL;

        private getNpdDocumentPartAsync(ViewGroup container, View npdView, Integer position) {
            this.container = container;
            this.npdView = npdView;
            this.position = position;
        }

        @Override
        protected String doInBackground(Integer... params) {
            String result = null;
            try {
                // Any exception leaves the result null, and onPostExecute reports that as "Empty
                // part N".
                NpdDocumentPartModel tempPart = NpdHelper.getNpdDocumentPartByIdModel(npdHyperLinkTargetModel.ModuleID, npdHyperLinkTargetModel.DocumentID, position);
                if (tempPart != null) {
                    result = tempPart.Content;

                }
            } catch (Exception ignored) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(String html) {
            if (html != null) {
                try {
                    // Link clicks ask the app for the target part and switch pages when it lies in another part.
                    html += "<script> " +
                            "var part = " + position + ";" +
                            "" +
                            "  var anchors = document.getElementsByTagName('a'); " +
                            "for (var i = 0, length = anchors.length; i < length; i++)" +
                            "    {" +
                            "      var anchor = anchors[i];" +
                            "      anchor.addEventListener('click', function()" +
                            "        {" +
                            "          var link = this.getAttribute('href');" +
                            "         var result = window.Android.getPart(link);" +
                            "         if (result > part && result > 0)" +
                            "         {" +
                            "            window.scrollTo(0,1000000000000);" +
                            "            window.Android.goToPart(result, link);" +
                            "         }"
                            +  "          if(result < part && result > 0)         {" +
                            "            window.scrollTo(0,0);" +
                            "            window.Android.goToPart(result, link);" +
                            "         }" +
                            "         return false;" +
                            "        }, true);" +
                            "    };" +
                            "</script>";

                    // Trace of the appended script in part 2: a link whose anchor maps to part 4
                    // gets 4 from getPart. Since 4 > 2, the page scrolls to its end and
                    // goToPart(4, link) moves the pager. A link to part 1 scrolls to the top
                    // first, and a result of 0 switches nothing.
                    final WebView npdWebView = (WebView) npdView.findViewById(R.id.npdWebView);
                    npdWebView.setVerticalScrollBarEnabled(true);
                    // JavaScript is needed both for the appended scripts and for calls into the
                    // bridge.
                    npdWebView.getSettings().setJavaScriptEnabled(true);
                    npdWebView.getSettings().setDomStorageEnabled(true);
                    // The name "Android" must match window.Android in the scripts. Each page gets
                    // its own interface object, but all of them act on this fragment's fields.
                    npdWebView.addJavascriptInterface(new WebAppJavaScriptInterface(), "Android");

                    // Places each page by its part number. With currentPart 3, part 3 jumps to the
                    // target anchor on load, part 4 stays at its top, and part 2 is scrolled to
                    // its end, so scrolling across a part boundary continues where the text does.
                    if (position == currentPart) {
                        npdWebView.loadDataWithBaseURL("file://", html +
                                String.format("<script>" + "window.onload = function() { window.location.hash = '#%1$s'; };" +
                                        "</script>", npdHyperLinkTargetModel.Anchor), "text/html", "UTF-8", null);

                    } else if (position > currentPart) {
                        npdWebView.loadDataWithBaseURL("file://", html, "text/html", "UTF-8", null);

                    } else if (position < currentPart) {
                        npdWebView.loadDataWithBaseURL("file://", html +
                                "<script>" + "window.onload = function() { " +
                                "window.scrollTo(0,1000000000000);" +
                                " };" +
                                "</script>", "text/html", "UTF-8", null);

                    }

                    // Refusing every URL offered to the client keeps link clicks from navigating
                    // away from the loaded part; page changes go through the script and bridge
                    // instead.
                    npdWebView.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Runs the script in the loaded part: a page load here would finish again.
                            if (!TextUtils.isEmpty(goToAnchor)) {
                                npdWebView.loadUrl(GO_TO_ANCHOR);
                            }
                        }
                    });

                    // The page is attached only after its HTML arrives, so a failed part leaves
                    // its page empty.
                    container.addView(npdView);
                } catch (Exception e) {
                    showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.AppError, e);
                } finally {
                    hideLoader();
                }
            } else
                showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.AppError, new Exception("Empty part " + position));
            hideLoader();
        }

        public class WebAppJavaScriptInterface {


            @JavascriptInterface
            public void test(final int part) {
                Log.i("XXX", "" + part);

            }

            @JavascriptInterface
            public String getAnchor() {
                return goToAnchor;
            }

            @JavascriptInterface
            public void goToPart(final int part, final String url) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        goToAnchor = url;
                        npdPager.setCurrentItem(part - 1, true);
                        // A part loaded already finishes no load: it goes to the anchor now.
                        for (int i = 0; i < npdPager.getChildCount(); i++)
                            ((WebView) npdPager.getChildAt(i)).loadUrl(GO_TO_ANCHOR);
                    }
                });
            }

            @JavascriptInterface
            public int getPart(final String url) {
                int result = 0;
                try {
                    // Clears any stale jump, so a page finishing its load does not reuse an old
                    // anchor.
                    goToAnchor = "";
                    if (url.startsWith("#")) {
                        Integer part = getNpdPartByAnchor(url);
                        // The pager item is 0-based, so adding 1 gives the part on screen.
                        if (part != null && part != (npdPager.getCurrentItem() + 1)) {

                            result = part;
                        } else if (part == null) {
                            // The page's script switches parts in place; an anchor of no known part
                            // reopens the document at it.
                            setCurrentFragment(newInstance(NpdModId, NpdDocId, url.substring(1)));
                        }

                    } else {
                        Uri u = Uri.parse(url);
                        int modId = Integer.parseInt(u.getQueryParameter("modId"));
                        int docId = Integer.parseInt(u.getQueryParameter("docId"));
                        String anchor = u.getQueryParameter("anchor");
                        setCurrentFragment(newInstance(ArticleId, PressId, null, modId, docId, anchor), true);
                    }


                } catch (Exception e) {
                    showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.AppError, e);
                }

                return result;
            }
        }


        /**
         * Strips every "#" and lower-cases only when the anchor starts with "#", then scans the
         * map for an exact key match. For example, "#Sec2" looks up "sec2", while "Sec2" is
         * compared unchanged. A null map throws, the error is shown and null is returned.
         */
        public Integer getNpdPartByAnchor(String anchor) {
            Integer result = null;
            try {
                if (anchor.startsWith("#"))
                    anchor = anchor.toLowerCase().replace("#", "");
                for (Map.Entry<String, Integer> entry : npdAnchorsToPartsModel.AnchorToPartMap.entrySet()) {
                    if (entry.getKey().equals(anchor)) {
                        result = entry.getValue();
                        break;
                    }
                }
            } catch (Exception e) {
                showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.AppError, e);
            }


            return result;
        }
    }

    private void showLoader() {
        loader.setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        loader.setVisibility(View.GONE);
    }


    /**
     * Third startup step. It fetches the part count and anchored part for the press, ids and
     * anchor. A positive Parts renders; null or 0 Parts only hides the loader. A null result still
     * builds the pager with whatever npdDocumentInfoModel currently holds.
     */
    public class getNpdDocumentInfoAsync extends AsyncTask<NpdHyperLinkTargetModel, Void, NpdDocumentInfoModel> {


        @Override
        protected NpdDocumentInfoModel doInBackground(NpdHyperLinkTargetModel... params) {

            NpdDocumentInfoModel result = null;
            // A null target skips the lookup and yields null.
            if (params[0] != null) {
                result = NpdHelper.getNpdDocumentInfoModel(PressId, params[0].ModuleID, params[0].DocumentID, params[0].Anchor);
            }
            return result;
        }

        @Override
        protected void onPostExecute(NpdDocumentInfoModel result) {
            if (result != null) {
                try {
                    npdDocumentInfoModel = result;
                    if (npdDocumentInfoModel.Parts != null && npdDocumentInfoModel.Parts > 0)
                        renderNpd();
                    else
                        hideLoader();
                } catch (Exception e) {
                    hideLoader();
                    showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.AppError, e);
                }
            } else
                pureRenderNpd();
        }
    }

    /**
     * Second startup step: loads the anchor-to-part map used by link clicks. Exceptions are
     * printed and produce null, which is reported as "Empty result".
     */
    public class getNpdAnchorsToPartsAsync extends AsyncTask<NpdHyperLinkTargetModel, Void, NpdAnchorsToPartsModel> {

        @Override
        protected NpdAnchorsToPartsModel doInBackground(NpdHyperLinkTargetModel... params) {

            NpdAnchorsToPartsModel result = null;
            try {
                if (params[0] != null) {
                    result = NpdHelper.getNpdAnchorsToPartsModel(params[0].ModuleID, params[0].DocumentID);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(NpdAnchorsToPartsModel result) {
            if (result != null) {
                try {
                    npdAnchorsToPartsModel = result;
                    if (npdAnchorsToPartsModel != null && npdAnchorsToPartsModel.AnchorToPartMap != null) {

                        npdAnchorsToPartsModel = result;

                    }
                    // Chained only after the map is stored, so no page can render and take a click
                    // before getNpdPartByAnchor has a map to search. It passes the field, not the
                    // task's parameter.
                    new getNpdDocumentInfoAsync().execute(npdHyperLinkTargetModel);
                } catch (Exception e) {
                    hideLoader();
                    showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.AppError, e);
                }
            } else {
                hideLoader();
                showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.AppError, new Exception("Empty result"));

            }

        }
    }

    /**
     * First startup step when only the guid is known: it resolves the guid into a hyperlink
     * target.
     */
    public class getNpdAsync extends AsyncTask<String, Void, NpdHyperLinkTargetModel> {

        @Override
        protected NpdHyperLinkTargetModel doInBackground(String... params) {
            return NpdHelper.getNpdHyperLinkTargetModel(NpdGuid);
        }

        @Override
        protected void onPostExecute(NpdHyperLinkTargetModel result) {

            if (result != null) {
                try {
                    // The resolved ids go into the fields too, because getPart later reopens the
                    // document with newInstance(NpdModId, NpdDocId, ...).
                    NpdModId = result.ModuleID;
                    NpdDocId = result.DocumentID;
                    NpdAnchor = result.Anchor;
                    npdHyperLinkTargetModel = result;

                    new getNpdAnchorsToPartsAsync().execute(result);


                } catch (Exception e) {
                    hideLoader();
                    showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.AppError, e);
                }
            } else {
                hideLoader();
                showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.AppError, new Exception("Empty result"));

            }

        }
    }
}
