/*
 * Shows the issues of one press as a horizontal pager of covers, with the selected issue's
 * articles listed below it and a pull-to-refresh list of the same issues that slides down from the
 * toolbar. The per-press MagazinesList reports its updates to this fragment, and refreshInterface
 * then chooses which issue to show and moves the pager there. Each page selection goes through
 * setCurrentMagazine, which swaps the two per-issue article models and their listeners, and
 * refreshArticles copies their items into the article adapter. All model listeners and the polling
 * runnable are attached in onResume and detached in onPause, so the two calls must stay paired.
 */
package action_media.ekiosk.activity;

import action_media.ekiosk.R;
import action_media.ekiosk.adapter.ArticleSearchAdapter;
import action_media.ekiosk.adapter.ArticlesInfoAdapter;
import action_media.ekiosk.adapter.HeaderAdapter;
import action_media.ekiosk.adapter.MagazineItem;
import action_media.ekiosk.adapter.MagazinePagerAdapter;
import action_media.ekiosk.adapter.MagazineSimpleListAdapter;
import action_media.ekiosk.external.components.custom.SearchBar;
import action_media.ekiosk.external.components.custom.SwipeRefreshLayoutBottom;
import action_media.ekiosk.fragment.ArticleSearchFragment;
import action_media.ekiosk.helper.ContentHelper;
import action_media.ekiosk.helper.GraphicEffectHelper;
import action_media.ekiosk.model.content.DataModel;
import action_media.ekiosk.model.core.MagazineArticlesList;
import action_media.ekiosk.model.core.MagazineMobileArticlesList;
import action_media.ekiosk.model.core.MagazinesList;
import action_media.ekiosk.model.updatable.UpdatableModel;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.util.common.GraphicUtils;
import action_media.ekiosk.util.common.TextUtils;
import action_media.ekiosk.util.common.TimeUtils;
import action_media.ekiosk.view.ArticleSearchView;
import action_media.ekiosk.view.MagazineView;
import action_media.ekiosk.view.RubricView;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Timer;

/**
 * Fragment for one press, created through newInstance so that its arguments bundle carries the
 * press id; the fragment itself is the MagazinesList listener, the colour listener for cover items
 * and the click target for search results.
 */
public class MagazineListFragment extends BaseFragment implements UpdatableModel.OnUpdateListener<UpdatableModel>, MagazineItem.OnMagazineColorChangedListener, ArticleSearchAdapter.SearchItemClickListener {
    // ---- КОНСТАНТЫ ----

    private static final int DEFAULT_MAGAZINE_COVER_WIDTH = 204;

    /**
     * Not read anywhere in this class.
     */
    private static final int MAGAZINE_SUBSCRIBER_PREDOWNLOAD_COUNT = 36;

    // ---- БАЗОВЫЕ ДАННЫЕ ----
    private int PressId;
    /**
     * Holds the press name taken from the arguments, which is used as the initial title and
     * written back on save; it is not an issue name.
     */
    private String startMagazineName;
    /**
     * Null means no start issue was requested; it is set only when the bundle contains the
     * start-id key.
     */
    private Integer startMagazineId;
    /**
     * Shared per-press list instance; every issue lookup, and the read position, go through it.
     */
    private MagazinesList magazines;
    private ContentHelper.GetArticleSearchListAsync searchAsync;

    // ---- АКТИВНЫЙ ЖУРНАЛ ----
    private MagazineView currentMagazine;
    /**
     * Per-issue model for the current issue; it is swapped in setCurrentMagazine and null until an
     * issue is chosen.
     */
    private MagazineMobileArticlesList mobileArticlesList;
    /**
     * Second per-issue model, kept in step with mobileArticlesList; refreshArticles shows articles
     * once either of the two has data.
     */
    private MagazineArticlesList articlesList;
    private int currentMagazineColor;

    // ---- UI - СПИСОК ЖУРНАЛОВ ----
    private LinearLayout articleListLayout;
    /**
     * Vertical issue list in the slide-down panel; its positions match pager pages because both
     * adapters receive the same list in refreshInterface.
     */
    private ListView simpleMagazineListView;
    private LinearLayout articleListLayout_Items;
    private SwipeRefreshLayoutBottom simpleMagazineListRefreshSwipe;
    private RelativeLayout globalMagazinePreloader;
    private RelativeLayout allMagazinesContent;
    private MagazineSimpleListAdapter magazineSimpleListAdapter;
    private ViewPager magazinePager;
    private MagazinePagerAdapter magazinePagerAdapter;
    /**
     * ViewPager keeps four pages alive on each side of the current one, so cover views near the
     * selection are not recreated while swiping.
     */
    private final static int OFFSCREEN_PAGELIMIT = 4;

    // ---- UI - СТАТЬИ ----
    private ImageView articlesinfoProgress;
    private RecyclerView articlesInfoRecycler;
    private ArticlesInfoAdapter articlesInfoAdapter;
    private HeaderAdapter headerAdapter;
    /**
     * Static and therefore shared by every instance, so onPause must remove this instance's
     * runnable or it keeps posting itself and keeps the fragment reachable.
     */
    private static Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept as fields so the exact same listener objects can be removed again in onPause and
     * setCurrentMagazine.
     */
    private UpdatableModel.OnUpdateListener mobileArticlesUpdateListener;
    private UpdatableModel.OnUpdateListener articlesUpdateListener;

    /**
     * Builds the arguments for opening a press, optionally at a given issue id; an id of 0 is not
     * stored, so onCreateView leaves startMagazineId null.
     */
    public static MagazineListFragment newInstance(int pressId, String pressName, int startMagazineId, String startMagazineName) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_PRESS_ID, pressId);
        args.putString(ARGUMENT_PRESS_NAME, pressName);
        if (startMagazineId != 0)
            args.putInt(ARGUMENT_START_MAGAZINE_ID, startMagazineId);
        args.putString(ARGUMENT_START_MAGAZINE_NAME, startMagazineName);

        MagazineListFragment f = new MagazineListFragment();
        f.setArguments(args);

        return f;
    }

    /**
     * Builds the arguments for opening a press at the issue with the given number in the given
     * year, which refreshInterface matches against each item's number and date.
     */
    public static MagazineListFragment newInstance(int pressId, int year, int monthFrom) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_PRESS_ID, pressId);
        args.putInt(ARGUMENT_YEAR, year);
        args.putInt(ARGUMENT_MAGAZINE_ISSUE, monthFrom);

        MagazineListFragment f = new MagazineListFragment();
        f.setArguments(args);

        return f;
    }

    public MagazineListFragment() {
        // All three events of either article model just redraw the article area, so its spinner,
        // empty state and content follow the model state.
        mobileArticlesUpdateListener = new UpdatableModel.OnUpdateListener() {
            @Override
            public void onUpdateStarted(UpdatableModel updatableModel) {
                refreshArticles();
            }

            @Override
            public void onUpdateSuccessful(UpdatableModel updateModel) {
                refreshArticles();
            }

            @Override
            public void onUpdateFailed(UpdatableModel updateModel, Const.ToastMessage error) {
                refreshArticles();
            }
        };

        articlesUpdateListener = new UpdatableModel.OnUpdateListener() {
            @Override
            public void onUpdateStarted(UpdatableModel updatableModel) {
                refreshArticles();
            }

            @Override
            public void onUpdateSuccessful(UpdatableModel updateModel) {
                refreshArticles();
            }

            @Override
            public void onUpdateFailed(UpdatableModel updateModel, Const.ToastMessage error) {
                refreshArticles();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.activity_magazine_list, container, false);

        // A saved state takes precedence over the arguments; onSaveInstanceState stores the
        // current issue id under the start-id key, so a recreated fragment reopens the issue that
        // was shown.
        Bundle data = savedInstanceState;
        if (data == null)
            data = getArguments();
        if (data != null) {
            PressId = data.getInt(ARGUMENT_PRESS_ID, -1);
            magazines = MagazinesList.getInstance(PressId);

            // Without this check getInt would return 0, which would then be treated as an issue id
            // to search for.
            if (data.containsKey(ARGUMENT_START_MAGAZINE_ID)) {
                startMagazineId = data.getInt(ARGUMENT_START_MAGAZINE_ID);
            }

            // Minus one marks each value as absent; onSaveInstanceState does not write these keys,
            // so they read as minus one when restoring from a saved state that lacks them.
            startMagazineYear = data.getInt(ARGUMENT_YEAR, -1);
            magazineIssue = data.getInt(ARGUMENT_MAGAZINE_ISSUE, -1);

            startMagazineName = data.getString(ARGUMENT_PRESS_NAME, "Номера");
            setTitle(startMagazineName);
        }
        getRubrics();

        TextView testData = (TextView) v.findViewById(R.id.testData);
        testData.setText("PressId: " + PressId + "; Name: " + startMagazineName);

        globalMagazinePreloader = (RelativeLayout) v.findViewById(R.id.globalMagazinePreloader); // мега-прелоадер
        allMagazinesContent = (RelativeLayout) v.findViewById(R.id.allMagazinesContent);

        globalMagazinePreloader = (RelativeLayout) v.findViewById(R.id.globalMagazinePreloader);
        allMagazinesContent = (RelativeLayout) v.findViewById(R.id.allMagazinesContent);
        simpleMagazineListView = (ListView) v.findViewById(R.id.simpleMagazineList);
        simpleMagazineListRefreshSwipe = (SwipeRefreshLayoutBottom) v.findViewById(R.id.simpleMagazineList_RefreshSwipe);
        simpleMagazineListRefreshSwipe.setColorSchemeResources(R.color.color_white);
        simpleMagazineListRefreshSwipe.setProgressBackgroundColor(R.color.accentColor);
        // Offline there is no update whose result would stop the spinner, so it is stopped at
        // once; online, refreshInterface stops it when the list has data.
        simpleMagazineListRefreshSwipe.setOnRefreshListener(new SwipeRefreshLayoutBottom.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (EkioskContext.isOnline)
                    magazines.update();
                else
                    simpleMagazineListRefreshSwipe.setRefreshing(false);
            }
        });
        // Tapping the toolbar opens or closes the slide-down issue list; the flag is shared with
        // onBackPressed, onSearchBarShown and the item click.
        getToolbar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideDownMenuOpened = !slideDownMenuOpened;
                GraphicEffectHelper.slideDownToggle(simpleMagazineListRefreshSwipe, -1000, slideDownMenuOpened);
            }
        });

        magazineSimpleListAdapter = new MagazineSimpleListAdapter();
        simpleMagazineListView.setAdapter(magazineSimpleListAdapter);
        // Choosing an issue closes the panel, resets the article list to its top and moves the
        // pager; the pager's page-change listener then makes that issue current.
        simpleMagazineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                slideDownMenuOpened = false;
                articlesInfoRecycler.scrollToPosition(0);
                GraphicEffectHelper.slideDownToggle(simpleMagazineListRefreshSwipe, -1000, false);
                magazinePager.setCurrentItem(position);
            }
        });
        // The pager is inflated without a parent because it is handed to HeaderAdapter below
        // rather than placed in this layout.
        magazinePager = (ViewPager) LayoutInflater
                .from(getActivity())
                .inflate(R.layout.fragment_magazines_pager, null, false); // пейджер с моделькой
        magazinePager.setOffscreenPageLimit(OFFSCREEN_PAGELIMIT);
        magazinePager.setPageMargin(0);
        int screenWidth = GraphicUtils.GetScreenWidthInPX();
        // The cover width from resources is raised to at least the default width, converted by
        // GetValueInPX before the comparison.
        int w = (int) getResources().getDimension(R.dimen.magazine_cover_width);
        if (w < GraphicUtils.GetValueInPX(DEFAULT_MAGAZINE_COVER_WIDTH))
            w = GraphicUtils.GetValueInPX(DEFAULT_MAGAZINE_COVER_WIDTH);
        int p;
        // Side padding leaves neighbouring covers visible. For a 1080 px screen and a 600 px
        // cover, 1500 exceeds 1080, so p = 480/4 + 600/12 = 170; for a 400 px cover, 1000 does
        // not, so p = 680/4 + 400/4 = 270.
        if (w * 2.5 > screenWidth) {
            p = (screenWidth  - w) / 4 + w / 12;
        } else {
            p = (screenWidth - w) / 4 + w / 4;
        }
        magazinePager.setPadding(p, 0, p, 0);

        // Replaces the ViewPager's private scroller field by reflection so that every page change
        // animates for the fixed duration of FixedSpeedScroller.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            //Устанавливаем доступ к собственности
            mScroller.setAccessible(true);
            //Создаем наш новый FixedSpeedScroller
            FixedSpeedScroller scroller = new FixedSpeedScroller(magazinePager.getContext());
            //Устанавливаем наш FixedSpeedScroller на значение mScroller
            mScroller.set(magazinePager, scroller);
        } catch (Exception e) {
            // Any reflection failure aborts view creation rather than leaving the pager with its
            // default scroller.
            throw new RuntimeException(e);
        }
        magazinePager.addOnPageChangeListener(new MagazineOnPageChangeListener());
        magazinePagerAdapter = new MagazinePagerAdapter();
        // Clicking a cover scrolls the article list down by 350 units passed through GetValueInPX.
        magazinePagerAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                articlesInfoRecycler.smoothScrollBy(0, GraphicUtils.GetValueInPX(350));
            }
        });
        magazinePager.setAdapter(magazinePagerAdapter);

        articlesinfoProgress = (ImageView) v.findViewById(R.id.articlesinfoProgress);
        articlesInfoRecycler = (RecyclerView) v.findViewById(R.id.articlesInfoRecycler);

        articlesInfoRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        articlesInfoRecycler.getItemAnimator();

        articlesInfoAdapter = new ArticlesInfoAdapter();
        // The RecyclerView's adapter wraps both the pager and the article adapter; the article
        // refreshes below notify positions from 1 on, leaving position 0 untouched.
        headerAdapter = new HeaderAdapter(magazinePager, articlesInfoAdapter);
        articlesInfoRecycler.setAdapter(headerAdapter);

        articleListLayout_Items = new LinearLayout(getActivity());            // список статей
        articleListLayout_Items.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams par = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        articleListLayout_Items.setLayoutParams(par);
        articleListLayout = (LinearLayout) v.findViewById(R.id.articleListFragment);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are added before any update is started, so the start event of that update
        // already reaches this fragment.
        magazines.addListener(this);
        if (magazines.needsUpdate())
            magazines.update();

        // The article models survive pause and resume; their listeners were removed in onPause and
        // are re-attached here, and setCurrentMagazine handles later swaps.
        if (mobileArticlesList != null) {
            mobileArticlesList.addListener(mobileArticlesUpdateListener);
            if (mobileArticlesList.needsUpdate())
                mobileArticlesList.update();
        }

        if (articlesList != null) {
            articlesList.addListener(articlesUpdateListener);
            if (articlesList.needsUpdate())
                articlesList.update();
        }

        // Redraws from whatever data the models already hold, even when no update is needed.
        refreshInterface();
        refreshArticles();
        // Starts the polling of visible cover items; onPause cancels it.
        mainThreadHandler.postDelayed(updateMagazineItems, 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        magazines.removeListener(this);

        if (mobileArticlesList != null) {
            mobileArticlesList.removeListener(mobileArticlesUpdateListener);
        }

        if (articlesList != null) {
            articlesList.removeListener(articlesUpdateListener);
        }

        // Ends the runnable chain that otherwise reposts itself every cycle.
        mainThreadHandler.removeCallbacks(updateMagazineItems);
    }

    /**
     * Online, rubrics for this press are fetched asynchronously and stored in EkioskContext when
     * the task finishes.
     */
    public void getRubrics() {
        if (EkioskContext.isOnline) {
            new ContentHelper.GetRubricDataModelAsync(PressId) {
                @Override
                protected void onPostExecute(DataModel<RubricView> rubrics) {
                    super.onPostExecute(rubrics);
                    EkioskContext.setRubricDataModel(rubrics);
                }
            }.execute();
        } else {
           EkioskContext.getRubricHashMap(PressId);
        }
    }
    @Override
    public void onUpdateStarted(UpdatableModel updatableModel) {
        refreshInterface();
    }

    /**
     * After a successful reload, an issue that is no longer first in the list marks a newer issue
     * as available; refreshInterface then acts on that mark only on its last branch, where the
     * read position is 0.
     */
    @Override
    public void onUpdateSuccessful(UpdatableModel updateModel) {
        if (currentMagazine != null) {
            MagazineView top = MagazinesList.getInstance(PressId).getItems().get(0);
            if (!currentMagazine.equals(top))
                newMagazineAvailable = true;
        }
        refreshInterface();
    }

    /**
     * The message depends on connectivity at the time of failure; the interface is still redrawn
     * so the preloader is hidden when no update is running.
     */
    @Override
    public void onUpdateFailed(UpdatableModel updateModel, Const.ToastMessage error) {
        if (!EkioskContext.isOnline)
            showMessage(BaseActivity.MessageType.ERROR, "Для работы с журналом подключите Интернет");
        else
            showMessage(BaseActivity.MessageType.ERROR, "Произошла ошибка во время загрузки контента");
        refreshInterface();
    }


    /**
     * Chooses between the full-screen preloader, an empty screen and the content, then picks the
     * pager page. Without data, the preloader shows only while an update runs; with data, both
     * adapters get the same list before a position is chosen.
     */
    private void refreshInterface() {
        if (!magazines.hasData()) {
            if (magazines.isUpdateInProgress()) {
                globalMagazinePreloader.setVisibility(View.VISIBLE);
                allMagazinesContent.setVisibility(View.GONE);
            } else {
                globalMagazinePreloader.setVisibility(View.GONE);
                allMagazinesContent.setVisibility(View.GONE);
            }
        } else {
            // Data arriving ends any pull-to-refresh spinner that the swipe handler started.
            if (simpleMagazineListRefreshSwipe.isRefreshing())
                simpleMagazineListRefreshSwipe.setRefreshing(false);

            globalMagazinePreloader.setVisibility(View.GONE);
            allMagazinesContent.setVisibility(View.VISIBLE);

            magazineSimpleListAdapter.setMagazinesList(magazines.getItems());
            magazinePagerAdapter.setMagazinesList(magazines.getItems());

            // Stays null when no branch chooses a page, in which case the pager is not moved.
            Integer magazinePosition = null;
            // The read position places a magazine opened without a named issue; an issue named by
            // the arguments (year and issue, or a start id) wins until a magazine is current. A
            // read position of 0 counts as unset here, so the first magazine falls through to the
            // branches below.
            boolean issueNamed = startMagazineYear != -1 && magazineIssue != -1 || startMagazineId != null;
            if (magazines.getReadPosition() != 0 && (currentMagazine != null || !issueNamed)){
                magazinePosition = magazines.getReadPosition();
            } else if (currentMagazine == null && magazines.getItems().size() > 0) {
                if (startMagazineYear != -1 && magazineIssue != -1) {
                    // Finds the first issue whose number string equals the requested issue and
                    // whose date falls in the requested year; for example, issue 5 of 2020 matches
                    // an item numbered "5" that is dated within 2020.
                    for (int i = 0; i < magazines.getItems().size(); i++) {
                        MagazineView item = magazines.getItems().get(i);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(TimeUtils.getDateFromString(item.getDate()));
                        if (item.getNumber().equals(String.valueOf(magazineIssue)) && cal.get(Calendar.YEAR) == startMagazineYear) {
                            setCurrentMagazine(item);
                            magazinePosition = i;
                            break;
                        }
                    }
                } else if (startMagazineId != null) {
                    // Matches by id, comparing the boxed start id with the item's id.
                    for (int i = 0; i < magazines.getItems().size(); i++) {
                        MagazineView magazineEntry = magazines.getItems().get(i);
                        if (magazineEntry.getId() == startMagazineId) {
                            setCurrentMagazine(magazineEntry);
                            magazinePosition = i;
                            break;
                        }
                    }
                }
                // When nothing was requested, or the request matched no item, the first issue
                // becomes current.
                if (currentMagazine == null) {
                    setCurrentMagazine(magazines.getItems().get(0));
                    magazinePosition = 0;
                }
            } else if (currentMagazine != null) {
                // Reached only with a read position of 0; a pending new-issue mark moves to the
                // newest issue and is cleared, otherwise the current issue is passed again so the
                // read position is brought back in line with it.
                if (newMagazineAvailable) {
                    newMagazineAvailable = false;
                    setCurrentMagazine(MagazinesList.getInstance(PressId).getItems().get(0));
                } else {
                    setCurrentMagazine(currentMagazine);
                }
                // indexOf uses equals, so the page is found even when the list now holds a
                // different instance of the same issue; if no match exists it returns -1.
                magazinePosition = magazines.getItems().indexOf(currentMagazine);
            }
            if (magazinePosition != null)
                magazinePager.setCurrentItem(magazinePosition);
        }
    }

    /**
     * Makes the given issue current and records its index as the read position. An issue that is
     * not in the list is ignored entirely; the same instance keeps its models and listeners.
     */
    private void setCurrentMagazine(MagazineView newMagazine) {
        // Requires a non-empty list and a read position inside it, since the item at that position
        // is read before the new issue is checked.
        if (!magazines.getItems().get(magazines.getReadPosition()).equals(newMagazine)) {
            int pos = magazines.getItems().indexOf(newMagazine);
            if (pos == -1)
                return;
            else
                magazines.setReadPosition(pos);
        }

        // Identity check: passing the current instance again only syncs the read position and
        // keeps the models and listeners unchanged.
        if (currentMagazine == newMagazine) return;

        // The old issue's listeners are removed before the references are dropped, so updates of
        // the previous issue no longer redraw this screen.
        if (mobileArticlesList != null) {
            mobileArticlesList.removeListener(mobileArticlesUpdateListener);
            mobileArticlesList = null;
        }
        if (articlesList != null) {
            articlesList.removeListener(articlesUpdateListener);
            articlesList = null;
        }

        // The reference is assigned before the new models are fetched, so refreshArticles and the
        // title use the new issue.
        currentMagazine = newMagazine;
        if (currentMagazine != null) {
            // Per-press and per-issue instances; the listener is added before update so that the
            // start event shows the spinner.
            mobileArticlesList = MagazineMobileArticlesList.getInstance(PressId, currentMagazine.getId());
            mobileArticlesList.addListener(mobileArticlesUpdateListener);
            if (mobileArticlesList.needsUpdate())
                mobileArticlesList.update();

            articlesList = MagazineArticlesList.getInstance(PressId, currentMagazine.getId());
            articlesList.addListener(articlesUpdateListener);
            if (articlesList.needsUpdate())
                articlesList.update();

            // Redraws at once with whatever the new models already hold, so the previous issue's
            // articles do not stay on screen.
            refreshArticles();
            setTitle(TextUtils.getMagazineFriendlyName(currentMagazine.getMonthFrom(), currentMagazine.getDate(), currentMagazine.getNumber()));

        }
    }

    /*
        Этот метод заполняет данными articlesinfoRecycler со всеми статьими
    */
    private void refreshArticles() {
        // Without models, the list is emptied and the spinner hidden.
        if (articlesList == null || mobileArticlesList == null) {
            articlesinfoProgress.setVisibility(View.GONE);
            articlesInfoAdapter.setArticles(null, null, null);
            headerAdapter.notifyItemRangeChanged(1, headerAdapter.getItemCount() - 1);
        } else {
            // Either model having data is enough; the adapter receives both item lists together
            // with the current issue.
            if (articlesList.hasData() || mobileArticlesList.hasData()) {
                articlesinfoProgress.setVisibility(View.GONE);
                articlesInfoAdapter.setArticles(currentMagazine, mobileArticlesList.getItems(), articlesList.getItems());
                headerAdapter.notifyItemRangeChanged(1, headerAdapter.getItemCount() - 1);
            } else {
                // With no data, the adapter still receives the issue, and the spinner shows only
                // while at least one of the two models is updating.
                articlesInfoAdapter.setArticles(currentMagazine, null, null);
                headerAdapter.notifyItemRangeChanged(1, headerAdapter.getItemCount() - 1);
                if (articlesList.isUpdateInProgress() || mobileArticlesList.isUpdateInProgress())
                    articlesinfoProgress.setVisibility(View.VISIBLE);
                else
                    articlesinfoProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Colour events from cover items count only for the current issue, compared by id; other
     * covers reporting colours leave the article list alone.
     */
    @Override
    public void onMagazineColorChanged(MagazineView magazine) {
        if (currentMagazine != null && magazine.getId() == currentMagazine.getId()) {
            articlesInfoAdapter.setMagazineColor(magazine.getColor());
            headerAdapter.notifyItemRangeChanged(1, headerAdapter.getItemCount() - 1);
        }
    }

    /**
     * Saves the press and the current issue under the argument keys, which onCreateView reads back
     * the same way as fresh arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putInt(ARGUMENT_PRESS_ID, PressId);
        out.putString(ARGUMENT_PRESS_NAME, startMagazineName);
        if (currentMagazine != null) {
            out.putInt(ARGUMENT_START_MAGAZINE_ID, currentMagazine.getId());
            out.putString(ARGUMENT_START_MAGAZINE_NAME, currentMagazine.getName());
        }
    }


    /**
     * Each text change of the search bar may open the search screen for this press in place of
     * this fragment.
     */
    @Override
    protected SearchBar.QueryWatcher getSearchWatcher() {
       return new SearchBar.QueryWatcher(searchBar) {
            @Override
            public void afterTextChanged(final Editable query) {
                super.afterTextChanged(query);

                // A query shorter than three characters, as the empty one after clearing the bar,
                // does not open a search (the search screen's own rule).
                if (query.length() < 3)
                    return;
                // The overlay is hidden before the fragment switch.
                getBaseActivity().switchShowOverlayVisibility(false);
                setCurrentFragment(ArticleSearchFragment.newInstance(query.toString(), PressId), true);
            }
        };

    }


    /**
     * Tells the base class to show a search button for this screen.
     */
    @Override
    protected boolean useSearchButton() {
        return true;
    }

    /*
        Руннабл на пейджер: каждые 100 мс обновляет кнопки видимых журналов
    */
    private Runnable updateMagazineItems = new Runnable() {
        @Override
        public void run() {
            // The range covers the page before the current one and the current page itself,
            // bounded by 0 and by the adapter's count; cover items are found by the tag built from
            // their index.
            int selectedItem = magazinePager.getCurrentItem();
            for (int i = Math.max(0, selectedItem - 1); i < Math.min(magazinePagerAdapter.getCount(), selectedItem + 1); i++) {
                MagazineItem item = (MagazineItem) magazinePager.findViewWithTag("MagazineItem-" + i);
                // A missing cover view ends this run without reposting, so polling stays stopped
                // until onResume posts the runnable again.
                if (item == null) {
                    return;
                }
                // The listener is set again each cycle, so cover views created after a swipe also
                // report colour changes.
                item.setOnMagazineColorChangedListener(MagazineListFragment.this);
                if (item != null)
                    item.refreshButtons();
            }
            mainThreadHandler.postDelayed(updateMagazineItems, 100);
        }
    };

    /**
     * A tapped search result opens the article pager only when online, with a title built from the
     * result's date and number.
     */
    @Override
    public void onClick(ArticleSearchView article) {
        if (EkioskContext.isOnline) {
            searchBar.hideSearch();
            setCurrentFragment(ArticlesPagerFragment.newInstance(article.Press_Id, article.Article_Id, article.Magazine_Id, TextUtils.getMagazineFriendlyName(null, article.Date, "" + article.Number)), true);
        } else {
            showMessage(BaseActivity.MessageType.ERROR, Const.ToastMessage.NoInternet);
        }
    }

    /**
     * Keys shared by newInstance, onCreateView and onSaveInstanceState; changing one breaks
     * restoring from bundles written with the old key.
     */
    private static final String ARGUMENT_PRESS_ID = "press-id";
    private static final String ARGUMENT_PRESS_NAME = "press-name";
    private static final String ARGUMENT_START_MAGAZINE_ID = "start-magazine-id";
    private static final String ARGUMENT_START_MAGAZINE_NAME = "start-magazine-name";
    private static final String ARGUMENT_YEAR = "year";
    private static final String ARGUMENT_MAGAZINE_ISSUE = "magazine_issue";

    /**
     * True while the slide-down issue list is open; onBackPressed uses it to close the list before
     * leaving the screen.
     */
    private boolean slideDownMenuOpened = false;
    private Timer searchTimer = new Timer();
    private final long SEARCH_DELAY = 500;
    /**
     * Set in onUpdateSuccessful, cleared in refreshInterface once the newest issue has been
     * selected.
     */
    private boolean newMagazineAvailable;
    /**
     * Minus one when no year or issue was given; refreshInterface uses year and issue together.
     */
    private int startMagazineYear;
    private int magazineIssue;

    /**
     * Back first closes an open slide-down list and consumes the press; otherwise the base class
     * decides.
     */
    @Override
    public boolean onBackPressed() {
        if (slideDownMenuOpened) {
            hideSlideDownMenu();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    /**
     * Opening the search bar also closes the slide-down list so the two panels are never shown
     * together.
     */
    @Override
    public void onSearchBarShown() {
        super.onSearchBarShown();
        if (slideDownMenuOpened)
            hideSlideDownMenu();
    }

    private void hideSlideDownMenu() {
        slideDownMenuOpened = false;
        GraphicEffectHelper.slideDownToggle(simpleMagazineListRefreshSwipe, -1000, false);
    }

    /**
     * Scroller whose scroll duration ignores the caller's value; installed into the pager by
     * reflection in onCreateView.
     */
    private class FixedSpeedScroller extends Scroller {

        // Полное время в течение которого происходит скроллинг, в этом методе скролинг всегда равен этому времени, поэтому фактическая скорость изменяется
        private int mDuration = 1400;

        public FixedSpeedScroller(Context context) {
            super(context);
        }


        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        /**
         * Only this constructor changes the duration; the others keep 1400 ms.
         */
        public FixedSpeedScroller(Context context, Interpolator interpolator, int duration) {
            this(context, interpolator);
            mDuration = duration;
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        /**
         * The duration passed by ViewPager is discarded in favour of mDuration.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        //заменяет скроллинг длительностью по умолчанию
        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }

    /**
     * Only page selection matters; scroll progress and state changes are ignored.
     */
    private class MagazineOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * The selected page index maps to the adapter's item, which becomes the current issue,
         * reloading articles and title and moving the read position.
         */
        @Override
        public void onPageSelected(int selectedPage) {
            MagazineView selectedMagazine = magazinePagerAdapter.getItem(selectedPage);
            setCurrentMagazine(selectedMagazine);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
