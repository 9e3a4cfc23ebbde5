/*
 * Shows the articles of one magazine issue in a swipeable pager that opens at a chosen article,
 * with overlays for a fullscreen image and for an image with tips. onCreateView reads the ids from
 * saved state or the arguments. If the magazine id is missing, it looks it up in the local
 * database. It then renders from the cached article list or fetches that list over the network.
 * When the magazine is not known locally, three tasks run in a chain, getArticleInfoAsync, then
 * getMagazineAsync, then getArticleListAsync, and each one starts the next from onPostExecute on
 * the UI thread. The field articleId is shared state: page selection changes it, and the
 * favourites star, the menu and the saved state all read it.
 */
package action_media.ekiosk.activity;

import action_media.ekiosk.R;
import action_media.ekiosk.adapter.ArticleFragmentPagerAdapter;
import action_media.ekiosk.external.components.custom.ArticleViewPager;
import action_media.ekiosk.external.components.custom.TippedImageViewGroup;
import action_media.ekiosk.fragment.PitchTutorialDialog;
import action_media.ekiosk.helper.ContentHelper;
import action_media.ekiosk.helper.ShareTask;
import action_media.ekiosk.model.content.DataModel;
import action_media.ekiosk.model.content.TippedImage;
import action_media.ekiosk.model.core.FavoritesManager;
import action_media.ekiosk.model.core.MagazineArticlesList;
import action_media.ekiosk.model.core.MagazinesList;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.common.JsonUtils;
import action_media.ekiosk.util.common.NetUtils;
import action_media.ekiosk.util.common.TextUtils;
import action_media.ekiosk.util.logging.Log;
import action_media.ekiosk.view.ArticleInfoView;
import action_media.ekiosk.view.ArticleView;
import action_media.ekiosk.view.MagazineView;
import action_media.ekiosk.view.RubricView;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * The two interfaces let other components reach the pager through getViewPager and open image
 * overlays through displayFullscreenImage and displayImageWithTips.
 */
public class ArticlesPagerFragment extends BaseFragment implements ActivityWithViewPager, ActivityWithFullscreenImage {
    /**
     * The same keys are used for the newInstance arguments and for onSaveInstanceState, because
     * onCreateView reads whichever of the two bundles is present.
     */
    public static final String ARGUMENT_PRESS_ID = "press-id";
    public static final String ARGUMENT_ARTICLE_ID = "article-id";
    public static final String ARTICLE_ANCHOR_ID = "article-anchor";
    public static final String ARGUMENT_MAGAZINE_ID = "magazine-id";
    public static final String ARGUMENT_MAGAZINE_NAME = "magazine-name";


    /**
     * After onCreateView both ids must be non-zero, otherwise it throws. articleId then follows
     * the page that is currently selected.
     */
    public int pressId = 0;
    public int articleId = 0;
    /**
     * Only the four-argument newInstance sets this. renderContent copies it onto the list item of
     * the starting article.
     */
    public String articleAnchor = null;
    private ViewGroup articleImageViewGroup;
    private PhotoView articleImageView;
    private View articleImageLoader;
    /**
     * Holds the URL of the image shown fullscreen, so the share menu item can read it later.
     * hideFullscreenImage clears it.
     */
    private String currentShareUrl;

    public ArticleViewPager articlePager;
    public ArticleFragmentPagerAdapter articlePagerAdapter;
    private TippedImageViewGroup articleTippedGroup;

    /**
     * Zero means unknown. onCreateView resolves it from the database, or the network chain
     * resolves it.
     */
    public int magazineId = 0;
    /**
     * Bundle.getString returns null for a missing key, and two of the newInstance overloads put no
     * name. In those cases this default is replaced by null until a magazine is found.
     */
    public String magazineName = "Статья";


    /**
     * Use this overload when the magazine is already known, so onCreateView skips the
     * article-to-magazine lookup.
     */
    public static ArticlesPagerFragment newInstance(int pressId, int articleId, int magazineId, String magazineName) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PRESS_ID, pressId);
        arguments.putInt(ARGUMENT_ARTICLE_ID, articleId);
        arguments.putInt(ARGUMENT_MAGAZINE_ID, magazineId);
        arguments.putString(ARGUMENT_MAGAZINE_NAME, magazineName);

        ArticlesPagerFragment fragment = new ArticlesPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * No magazine id is stored here, so getInt later yields 0 and onCreateView looks the magazine
     * up.
     */
    public static ArticlesPagerFragment newInstance(int pressId, int articleId, String magazineName) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PRESS_ID, pressId);
        arguments.putInt(ARGUMENT_ARTICLE_ID, articleId);
        arguments.putString(ARGUMENT_MAGAZINE_NAME, magazineName);

        ArticlesPagerFragment fragment = new ArticlesPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The anchor is passed through to the starting article, for that article's own page to use.
     */
    public static ArticlesPagerFragment newInstance(int pressId, int articleId, String magazineName, String articleAnchor) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PRESS_ID, pressId);
        arguments.putInt(ARGUMENT_ARTICLE_ID, articleId);
        arguments.putString(ARTICLE_ANCHOR_ID, articleAnchor);
        arguments.putString(ARGUMENT_MAGAZINE_NAME, magazineName);

        ArticlesPagerFragment fragment = new ArticlesPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * @param pressId    прессы
     * @param articleId  статьи из которой открывать
     * @return           фрагмент, который содержит ViewPager со всеми статьями
     */
    public static ArticlesPagerFragment newInstance(int pressId, int articleId) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PRESS_ID, pressId);
        arguments.putInt(ARGUMENT_ARTICLE_ID, articleId);

        ArticlesPagerFragment fragment = new ArticlesPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The handler reads articleId when the item is clicked, so it toggles the article that is
     * visible now. The icon is then redrawn from the manager's state after the change, not from
     * the guessed new state.
     */
    private MenuItem.OnMenuItemClickListener favListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if(FavoritesManager.getInstance().isFavorite(articleId)){
                FavoritesManager.getInstance().removeFromFavorites(articleId);
            }
            else{
                FavoritesManager.getInstance().addToFavorites(articleId);
            }
            switchFavIcon(FavoritesManager.getInstance().isFavorite(articleId));


            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.activity_article, container, false);

        articlePager = (ArticleViewPager) rootView.findViewById(R.id.articlePager);
        articleTippedGroup = (TippedImageViewGroup) rootView.findViewById(R.id.articleTippedImageGroup);
        articleImageView = (PhotoView) rootView.findViewById(R.id.articleImageView);
        articleImageLoader = rootView.findViewById(R.id.articleImageLoader);
        articleImageViewGroup = (ViewGroup) rootView.findViewById(R.id.imageViewGroup);

        // Saved state wins over the arguments. This reopens the article the user last swiped to,
        // which onSaveInstanceState stored, instead of the one first requested.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();

        pressId = bundle.getInt(ARGUMENT_PRESS_ID);
        articleId = bundle.getInt(ARGUMENT_ARTICLE_ID);
        articleAnchor = bundle.getString(ARTICLE_ANCHOR_ID);
        magazineId = bundle.getInt(ARGUMENT_MAGAZINE_ID);
        magazineName = bundle.getString(ARGUMENT_MAGAZINE_NAME);

        // getInt returns 0 for a missing key, so 0 here means the caller gave no id.
        if (pressId == 0 || articleId == 0) {
            throw new RuntimeException("Invalid intent parameters: " + pressId + " " + articleId + " " + magazineId + " " + magazineName);
        }

        // Rubrics are fetched only when none are cached for this press and the device is online.
        // The result goes into EkioskContext and is not used directly here.
        HashMap<Integer,RubricView> hashMap = EkioskContext.getRubricHashMap(pressId);

        if(hashMap == null || hashMap.isEmpty()){
            if(EkioskContext.isOnline){
                getRubrics();
            }
        }


        MagazineView magazineView = null;
        // Если ID журнала не задан - ищем его для статьи
        if (magazineId == 0) {
            // If the database has no row for the article, magazineId stays 0, magazineView stays
            // null, and the network chain further down takes over.
            DataModel<ArticleView> articleModel = EkioskContext.getDataBaseHelper().selectArticle(articleId);

            if(articleModel!= null && articleModel.Results!= null && articleModel.Results.size() > 0)
                magazineId = articleModel.Results.get(0).Magazine_Id;

        }

        // Если ID журнала задан - подгружаем список статей
        if (magazineId != 0) {
            // A null result covers a magazine id that is missing from the local list. That case
            // also falls through to the network chain below.
            magazineView = MagazinesList.getInstance(pressId).getMagazine(magazineId);
            if(magazineView != null){
                magazineName = magazineView.getFullName();
                // An empty cached list triggers an online fetch that renders when it finishes.
                // Offline, only a warning is shown and the pager stays empty.
                final List<ArticleInfoView> articleInfoViewList = MagazineArticlesList.getInstance(pressId, magazineId).getItems();

                if (articleInfoViewList.size() != 0) {
                    renderContent(articleInfoViewList);
                } else {
                    if(EkioskContext.isOnline)
                        new getArticleListAsync(true).execute();
                    else {
                        showMessage(BaseActivity.MessageType.WARNING, Const.ToastMessage.NoInternet);
                    }
                }
            }
        }

        // magazineView is still null here in two cases: the id could not be resolved, or the
        // magazine is not cached. The chain fetches the article info, then the magazine, then the
        // article list.
        if(magazineView == null){
            if(EkioskContext.isOnline){
                new getArticleInfoAsync().execute();
            }
            else {
                showMessage(BaseActivity.MessageType.WARNING, R.string.error_article_online_read);
            }
        }

        // getMagazineAsync may overwrite this title later with a name it builds itself.
        setTitle(magazineName);


        // The tutorial dialog appears whenever the preference is false or missing. Nothing in this
        // fragment sets it.
        boolean isPitchShow = EkioskContext.readFromPreferences("pitch-shown", false);

        if (!isPitchShow) {
            new PitchTutorialDialog().show(getChildFragmentManager(), PitchTutorialDialog.class.getSimpleName());
        }

        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();

        // If an image is fullscreen, this restores the share item. Otherwise the call just clears
        // the action bar menu.
        addShareMenuItem(isFullscreenImageVisible());

    }

    protected void getRubrics(){
        new ContentHelper.GetRubricDataModelAsync(pressId){
            @Override
            protected void onPostExecute(DataModel<RubricView> rubricViewDataModel) {
                super.onPostExecute(rubricViewDataModel);
                EkioskContext.setRubricDataModel(rubricViewDataModel);
            }
        }.execute();
    }
    @Override
    public boolean onBackPressed() {
        // Back closes the innermost overlay first: the bottom tab, then the fullscreen image, then
        // the tipped image group. Returning true consumes the press, and false lets the host
        // handle it.
        if(articleTippedGroup.isBottomTabShown()) {
            articleTippedGroup.hideBottomTab();
            return true;
        }

        if(isFullscreenImageVisible()) {
            hideFullscreenImage();
            return true;
        }
        if(articleTippedGroup.isShown()) {
            articleTippedGroup.hide();
            return true;
        }
        return false;
    }

    /**
     * The whole menu is cleared, so the share item disappears whenever the star is drawn. If the
     * activity has no menu yet, nothing happens. Both branches add the same title and differ only
     * in the icon.
     */
    private void switchFavIcon(boolean isFav){
        Menu menu = getBaseActivity().getActionBarMenu();

        if(menu != null){
            menu.clear();
            if(isFav){
                menu.add("Добавить в избранное").setIcon(R.drawable.ic_star_full_black_24dp).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setOnMenuItemClickListener(favListener);

            }
            else{
                menu.add("Добавить в избранное").setIcon(R.drawable.ic_star_empty_black_24dp).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS).setOnMenuItemClickListener(favListener);
            }
        }
    }
    /**
     * После получения списка статей из журнала отрисовывает конетент
     *
     * @param articleInfoViewList список статей журнала
     */
    protected void renderContent(final List<ArticleInfoView> articleInfoViewList) {
        // This keeps one page alive on each side of the current one.
        articlePager.setOffscreenPageLimit(1);
        articlePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private float lastPositionOffset = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Чтоб не было промотки к противоположной странице после медленного свайпа
                if (positionOffset < lastPositionOffset && positionOffset < 0.4f) {
                    // Scrolling left
                    articlePager.setCurrentItem(position);
                }
                else if (positionOffset > lastPositionOffset && positionOffset > 0.6f) {
                    // Scrolling right
                    articlePager.setCurrentItem(position + 1);
                }

                // The previous offset gives the direction of the drag on the next callback.
                lastPositionOffset = positionOffset;
            }

            @Override
            public void onPageSelected(int position) {
                // The pager and the adapter share one list, so the page index maps straight to the
                // article.
                articleId = articleInfoViewList.get(position).Id;

                // The star must follow the article now on screen, because each article has its own
                // favourite state.
                switchFavIcon(FavoritesManager.getInstance().isFavorite(articleId));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // If the article is not in the list, articlePosition stays -1 and the pager shows its
        // first page.
        int articlePosition = -1;
        int index = 0;

        // Ищем позицию текущей статьи
        for (ArticleInfoView articleView : articleInfoViewList) {
            if (articleView.Id == articleId) {
                articlePosition = index;
                break;
            }
            index++;
        }
        // The anchor goes only on the starting article, and only when that article was found.
        if(articleAnchor != null && articlePosition != -1)
            articleInfoViewList.get(articlePosition).articleAnchor = articleAnchor;

        articlePagerAdapter = new ArticleFragmentPagerAdapter(getChildFragmentManager(), articleInfoViewList);
        articlePager.setAdapter(articlePagerAdapter);

        // This must run after setAdapter, because the pager has no pages before it. If the start
        // is page 0, no selection event fires, but articleId already matches that page.
        if(articlePosition != -1){
            articlePager.setCurrentItem(articlePosition);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The star is drawn once the options menu exists, for whichever article is current.
        switchFavIcon(FavoritesManager.getInstance().isFavorite(articleId));

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // articleId holds the last selected page by now, so a restore reopens that article.
        outState.putInt(ARGUMENT_ARTICLE_ID, articleId);
        outState.putInt(ARGUMENT_PRESS_ID, pressId);
        outState.putInt(ARGUMENT_MAGAZINE_ID, magazineId);
        outState.putString(ARGUMENT_MAGAZINE_NAME, magazineName);
    }

    /**
     * needRender lets a caller fetch the list without showing it. The callers here always pass
     * true.
     */
    public class getArticleListAsync extends AsyncTask<String, Void, List<ArticleInfoView>> {
        boolean needRender;

        public getArticleListAsync(boolean needRender){
            this.needRender = needRender;
        }

        @Override
        protected List<ArticleInfoView> doInBackground(String... params) {
            List<ArticleInfoView> viewList = null;

            try {
                // The list is requested in SortIndex order, and that order becomes the page order
                // of the pager.
                String jsonString = NetUtils.getJsonRowFromUrl(String.format("%1$s/?mobile/json/articlesinfo/press_id=%2$d/magazine_id=%3$d/sortasc=SortIndex", "https://content.publisher.example", pressId, magazineId));
                viewList = ArticleInfoView.fromRawJSON(jsonString);
            }
            catch (Exception e) {
                // Any network or parse failure returns null. onPostExecute then only logs, and the
                // pager stays empty.
                e.printStackTrace();
            }
            return viewList;
        }

        @Override
        protected void onPostExecute(List<ArticleInfoView> dataModel) {
            if (dataModel != null) {
                if(needRender)
                    renderContent(dataModel);
            }
            else {
                Log.e("ArticlesPagerFragment, getArticleListAsync, Failed to fetch data!");
            }
        }
    }


    @Override
    public ArticleViewPager getViewPager() {
        return articlePager;
    }

    /**
     *  @return  true если картинка показана на весь экран
     */
    private boolean isFullscreenImageVisible() {
        // The visibility of the group is the only record of fullscreen state. Back handling and
        // onResume both rely on it.
        return articleImageViewGroup.getVisibility() == View.VISIBLE;
    }
    private void hideFullscreenImage() {
        articleImageViewGroup.setVisibility(View.GONE);
        articleImageLoader.setVisibility(View.GONE);
        // Clearing the Glide request stops a load that is still running from filling the hidden
        // view.
        Glide.clear(articleImageView);
        currentShareUrl = null;
        articleImageView.setVisibility(View.GONE);
        articleImageView.setOnLongClickListener(null);
        addShareMenuItem(false);
        // The page is shown again, with its favorites star
        switchFavIcon(FavoritesManager.getInstance().isFavorite(articleId));
    }

    @Override
    public void displayFullscreenImage(String url) {
        // The loader stays visible until either listener callback hides it. Both callbacks return
        // false, so Glide still sets the image or handles the error itself.
        articleImageViewGroup.setVisibility(View.VISIBLE);
        articleImageLoader.setVisibility(View.VISIBLE);
        articleImageView.setVisibility(View.VISIBLE);
        // The URL is stored before loading starts, so the share item works even while the image is
        // still loading.
        currentShareUrl = url;

        Glide.with(getContext())
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model,
                                               Target<GlideDrawable> target, boolean isFirstResource) {

                        articleImageLoader.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                                   Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        articleImageLoader.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(articleImageView);

        // While the image is shown, the share item replaces the favourites star.
        addShareMenuItem(true);
    }


    private void addShareMenuItem(boolean toAdd){

        // There is no activity when the fragment is detached, and no menu before it is created. In
        // both cases the menu is left alone.
        if(getBaseActivity() == null)
            return;

        if(getBaseActivity().getActionBarMenu() == null)
            return;

        // Clearing here also removes the star, so the share item and the star are never shown
        // together.
        getBaseActivity().getActionBarMenu().clear();
        if(toAdd) {
            getBaseActivity().getActionBarMenu()
                    .add(0, 0, 0, "Поделиться")
                    .setIcon(R.drawable.ic_share_black_24dp)
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            shareImage(currentShareUrl);

                            return true;
                        }
                    });
        }
    }


    /**
     * ShareTask gets the URL, and its onPostExecute receives a File. That file is turned into a
     * content URI for other apps.
     */
    private void shareImage(String imageUrl) {
        new ShareTask(getActivity()) {
            @Override
            protected void onPostExecute(File result) {
                super.onPostExecute(result);

                // FileProvider needs an authority that matches one declared for the app, so this
                // suffix must stay in step with that declaration.
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".object.ImageFileProvider", result);
                ArticlesPagerFragment.this.share(uri);

            }

        }.execute(imageUrl);
    }

    private void share(Uri result) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type is fixed to JPEG whatever the image's real format is.
        shareIntent.setType("image/jpeg");

        shareIntent.putExtra(Intent.EXTRA_STREAM, result);
        startActivity(Intent.createChooser(shareIntent, "Поделиться изображением"));
    }


    @Override
    public void displayImageWithTips(final TippedImage image) {
        // The group takes over the display. Back handling hides its bottom tab first, then the
        // group itself.
        articleTippedGroup.show(image);
    }

    /**
     * This is the second step of the chain. It fetches the magazine by press id and magazine id,
     * sets the title, and then starts the article list fetch.
     */
    public class getMagazineAsync extends AsyncTask<String, Void, MagazineView> {

        @Override
        protected MagazineView doInBackground(String... params) {
            MagazineView magazine = null;
            try {
                String onlineMagazineJSON = NetUtils.getJsonRowFromUrl(String.format("%1$s/?mobile/json/magazines/press_id=%2$d/id=%3$d", "https://content.publisher.example", pressId, magazineId ));
                Type listType = new TypeToken<DataModel<MagazineView>>() {}.getType();
                DataModel<MagazineView> dataModel = JsonUtils.jsonRowToModel(listType, onlineMagazineJSON);
                // If Results is non-null but empty, get(0) throws. The catch then leaves magazine
                // null, and onPostExecute only logs.
                if(dataModel.Results != null){
                    magazine = dataModel.Results.get(0);
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return magazine;
        }

        @Override
        protected void onPostExecute(MagazineView magazineView) {
            try {
                if(magazineView != null){
                    // This title is built from month, date and number, while the cached path in
                    // onCreateView uses `getFullName()`.
                    String name = TextUtils.getMagazineFriendlyName(magazineView.getMonthFrom(), magazineView.getDate(), magazineView.getNumber());
                    magazineName = name;
                    setTitle(name);

                    // The list fetch starts only after the magazine was found, so magazineId is
                    // valid by then.
                    new ArticlesPagerFragment.getArticleListAsync(true).execute();
                }
                else {
                    Log.e("ArticlesPagerFragment, getMagazineAsync, Failed to fetch data!");
                }
            }
            catch (Exception e){
                e.printStackTrace();
                showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.AppError, e);
            }
        }
    }

    /**
     * This is the first step of the chain. It fetches the info of the requested article to learn
     * which magazine it belongs to.
     */
    public class getArticleInfoAsync extends AsyncTask<String, Void, ArticleInfoView> {

        @Override
        protected ArticleInfoView doInBackground(String... params) {
            ArticleInfoView infoView = null;
            try {
                String jsonString = NetUtils.getJsonRowFromUrl(String.format("%1$s/?mobile/json/articlesinfo/press_id=%2$d/id=%3$d/sortasc=SortIndex", "https://content.publisher.example", pressId, articleId));
                List<ArticleInfoView> infoViewList = ArticleInfoView.fromRawJSON(jsonString);
                // An empty list throws on get(0). The catch then leaves infoView null, and the
                // chain stops with a log entry.
                if(infoViewList != null)
                    infoView = infoViewList.get(0);
            }
            catch (Exception e){
                e.printStackTrace();

            }
            return infoView;
        }

        @Override
        protected void onPostExecute(ArticleInfoView result) {
            try {
                if(result != null){
                    // This is set on the UI thread before getMagazineAsync starts, so its
                    // background request sees the resolved id.
                    magazineId = result.Magazine_Id;
                    new getMagazineAsync().execute();
                }
                else {
                    Log.e("ArticlesPagerFragment, getArticleInfoAsync, Failed to fetch data!");
                }
            }
            catch (Exception e){
                showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.AppError, e);
            }
        }
    }
}
