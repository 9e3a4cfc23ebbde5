/*
 * Drives the article reader from end to end. Rows, search results, a push intent and links all
 * open ArticlesPagerFragment, whose pages are ArticlePageFragment instances that render server
 * HTML in a WebView. Each test reaches the pager through open or through its own start. It then
 * inspects the shown page through the User helpers, the pager's adapter and current item, and
 * Robolectric shadows of the WebView and the main looper. The activity and pager fields are set
 * again in each test, and the @After step logs out and restores the online flag because both live
 * in statics.
 */
package action_media.ekiosk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import action_media.ekiosk.R;
import action_media.ekiosk.Subscriber;
import action_media.ekiosk.User;
import action_media.ekiosk.activity.ArticleListFragment;
import action_media.ekiosk.activity.ArticlesPagerFragment;
import action_media.ekiosk.activity.MagazineListFragment;
import action_media.ekiosk.activity.MainActivity;
import action_media.ekiosk.activity.NpdFragment;
import action_media.ekiosk.activity.SubscribeFragment;
import action_media.ekiosk.fragment.ArticleSearchFragment;
import action_media.ekiosk.fragment.PitchTutorialDialog;
import action_media.ekiosk.model.core.MagazinesList;
import action_media.ekiosk.object.EkioskContext;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import host.Device;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading the newest issue of "Учёт и отчётность" (articles 520301..520305; 03, free, has an
 * author, an attachment, a poll, a points-of-interest image and links; 04 is paid).
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlePageTest {

    /**
     * PRESS names the press row to open, and TITLE is the free article at index 2 (id 520303) that
     * open() taps.
     */
    private static final String PRESS = "Учёт и отчётность";
    private static final String TITLE = "Учётная политика на 2025 год: что обновить";

    /**
     * Set by open() or by a test that starts its own activity, and reassigned whenever a test
     * reopens an article.
     */
    private MainActivity activity;
    private ArticlesPagerFragment pager;

    @Test
    public void anArticleRowOpensThePagerOnItsArticleWithHeaderAttachmentAndPollAndMarksItRead() {
        open();
        ArticlePageFragment page = User.shownPage(pager);
        // The issue has five articles, and index 2 is the tapped one, so the pager opened on that
        // row rather than on its first page.
        assertEquals(5, pager.articlePagerAdapter.getCount());
        assertEquals(2, pager.articlePager.getCurrentItem());
        // The page's HTML is checked as plain text. Each fragment below proves that one part of
        // the template was filled: the image, the rubric and annotation script assignments, the
        // header, the author, the attachment link with its size, and the poll with its percentage.
        String html = User.html(page);
        assertTrue(html.startsWith("<div class=\"header\"></div><p>В учётную политику нужно внести способы учёта"));
        for (String shown : new String[] {"service_tbn2/resize_fill/0x160/52/520303.png", "divRubric.innerHTML = 'Бухгалтерский учёт'",
                "'article-header-text'>" + TITLE + "</div>", "divAnnotation.innerHTML = 'Изменения, которые стоит отразить в учётной политике.'",
                "'<strong>Анна Кузнецова,</strong> <span>главный бухгалтер</span>'", "prikaz.docx\">Образец приказа.docx</a>&nbsp;24,0 КБ",
                "<div class='pollheader'>Вы уже обновили учётную политику?</div>", "<b>67%</b></span> Да"}) {
            assertTrue(shown, html.contains(shown));
        }
        assertEquals(View.VISIBLE, User.webView(page).getVisibility());
        // Opening the article is enough to mark it read in the database.
        assertTrue(EkioskContext.getDataBaseHelper().isArticleRead(520303));

        // The pinch tutorial, once
        PitchTutorialDialog tutorial = (PitchTutorialDialog) pager.getChildFragmentManager().findFragmentByTag("PitchTutorialDialog");
        // Dismissing the tutorial with its OK button records it as seen, and the idle lets that
        // run before the next article opens.
        tutorial.getView().findViewById(R.id.dialog_pitch_ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onBackPressed();
        // A second article opened afterwards must not find the tutorial again.
        pager = User.openArticle(activity, PRESS, "Декларация по налогу на прибыль за 2024 год");
        assertNull(pager.getChildFragmentManager().findFragmentByTag("PitchTutorialDialog"));
    }

    @Test
    public void swipedToAPaidArticleWithoutAccessThePaywallOffersToSubscribeAndToLogIn() {
        open();
        User.shownPage(pager);
        // One swipe moves the pager from index 2 to index 3, which is the paid article 520304.
        swipe(pager.articlePager);
        assertEquals(520304, pager.articleId);
        // Waits until the paywall is visible and its image has a drawable, because both arrive
        // after the page is shown.
        ViewGroup paywall = Device.waitFor(new Callable<ViewGroup>() {
            @Override
            public ViewGroup call() {
                ViewGroup paywall = shown(pager).getView().findViewById(R.id.articleContentPaywallView);
                return paywall.isShown() && ((ImageView) paywall.findViewById(R.id.articlePaywallImage)).getDrawable() != null ? paywall : null;
            }
        });
        // User.texts joins the paywall's texts in view order: rubric, title and annotation, then
        // the subscribe and login prompts.
        assertEquals("Зарплата и взносы | Премии к 8 Марта: налоги и взносы | Облагаются ли праздничные премии НДФЛ и взносами. | "
                + "Полный текст статьи доступен подписчикам | Оформить подписку | Уже есть подписка? Войдите в профиль через меню. | ", User.texts(paywall));
        paywall.findViewById(R.id.articleButtonSubscribe).performClick();
        SubscribeFragment subscribe = User.waitForScreen(activity, SubscribeFragment.class);
        // The paywall passes the article's id to the subscribe screen as its article-id argument.
        assertEquals(520304, subscribe.getArguments().getInt("article-id"));
    }

    /**
     * A paid article: a subscriber whom the server refuses its content sees the paywall; offline it
     * warns instead; back online, the access granted at the next login opens the page.
     */
    @Test
    public void thePaywallShowsOnlyOnlineWithoutTheContentWhichALoginFetchesAgain() {
        activity = Device.start();
        // Makes the reader a subscriber to press 52 whose content the server refuses; the later
        // call with true grants that access.
        Subscriber.subscribe(52, false);
        pager = User.openArticle(activity, PRESS, "Премии к 8 Марта: налоги и взносы");
        // While online, the refused content leads to the paywall.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(pager).getView().findViewById(R.id.articleContentPaywallView).isShown();
            }
        });

        // Offline, reopening the same article shows a warning message, and the paywall stays
        // hidden.
        User.setOnline(false);
        activity.onBackPressed();
        pager = User.openArticle(activity, null, "Премии к 8 Марта: налоги и взносы");
        User.waitForMessage(activity.getString(R.string.error_article_online_read));
        View page = shown(pager).getView();
        assertEquals(View.GONE, page.findViewById(R.id.articleContentPaywallView).getVisibility());

        User.setOnline(true);
        // Back online and granted access, the page shows the full text, and the paywall on the
        // same page view stays hidden.
        Subscriber.subscribe(52, true);
        assertTrue(User.html(User.shownPage(pager)).contains("Праздничная премия не связана с трудовыми результатами"));
        assertEquals(View.GONE, page.findViewById(R.id.articleContentPaywallView).getVisibility());
    }

    @After
    public void signOut() {
        // The id2 models are cached in statics, which outlive this test's app
        EkioskContext.logOut();
        // A test that went offline would otherwise leave this shared flag false for the next test.
        EkioskContext.isOnline = true;
    }

    /** A search from the newest issue finds an article of another, whose article list is fetched for the pager. */
    @Test
    public void aSearchResultOpensThePagerOnItsIssuesArticles() {
        activity = Device.start();
        // Reaches the newest issue's article row first, so the search starts from that issue's
        // screen.
        User.articleRow(activity, PRESS, TITLE);
        User.search(activity, "больничные");
        final RecyclerView results = User.waitForScreen(activity, ArticleSearchFragment.class).getView().findViewById(R.id.pageable_recycler);
        // Results arrive from the server later, so this polls until the expected title is among
        // the rows.
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return User.texts(results).contains("Больничные в 2025 году: новые лимиты | ");
            }
        });
        User.tapRow(results, "Больничные в 2025 году: новые лимиты");
        pager = User.waitForScreen(activity, ArticlesPagerFragment.class);
        assertTrue(User.html(User.shownPage(pager)).contains("Пособие по временной нетрудоспособности"));
        // The found article belongs to another issue, yet the pager holds five articles and opens
        // at index 2, which shows that issue's list was fetched.
        assertEquals(5, pager.articlePagerAdapter.getCount());
        assertEquals(2, pager.articlePager.getCurrentItem());
    }

    /** A push opens an article of an issue the app has not stored: the issue and its articles are fetched. */
    @Test
    public void theMagazineArticleActionFetchesTheIssueNotStored() {
        Device.start();
        // Before the intent, issue 5203 of press 52 is not in the stored magazine list, so opening
        // the article must fetch it.
        assertNull(MagazinesList.getInstance(52).getMagazine(5203));
        // Builds a fresh activity from the intent extras, the way a push would start it, instead
        // of tapping through the screens.
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("action", "magazine_article")
                .putExtra("press-id", 52).putExtra("article-id", 520303)).setup().get();
        pager = User.waitForScreen(activity, ArticlesPagerFragment.class);
        assertTrue(User.html(User.shownPage(pager)).contains("В учётную политику нужно внести способы учёта"));
        assertEquals(5, pager.articlePagerAdapter.getCount());
        assertEquals(2, pager.articlePager.getCurrentItem());
        // The action bar takes the fetched issue's name as its title.
        assertEquals("№3, Март 2025", activity.getSupportActionBar().getTitle().toString());
    }

    /** The page's script locks the pager while a wide table scrolls, and hands a points-of-interest link's image over. */
    @Test
    public void theScriptLocksSwipingAndOpensAPointOfInterestWhoseTipLinksItsDocument() {
        open();
        ArticlePageFragment page = User.shownPage(pager);
        // The WebView has this object registered under the name Android, and the test calls it
        // directly as the page's script would.
        ArticlePageFragment.WebAppJavaScriptInterface script = (ArticlePageFragment.WebAppJavaScriptInterface) shadowOf(User.webView(page))
                .getJavascriptInterface("Android");
        // With the lock on, the swipe leaves the pager at 2; unlocked, the same swipe reaches 3.
        // Each idle lets the lock change take effect on the main thread before the swipe.
        script.setSwipeLock(true);
        shadowOf(Looper.getMainLooper()).idle();
        swipe(pager.articlePager);
        assertEquals(2, pager.articlePager.getCurrentItem());
        script.setSwipeLock(false);
        shadowOf(Looper.getMainLooper()).idle();
        swipe(pager.articlePager);
        assertEquals(3, pager.articlePager.getCurrentItem());

        // A points link is not followed; the WebView is told to call showPoi with the page
        // variable named by the points parameter.
        User.tapLink(page, "http://push.kiosk.example/action.html?points=poi1");
        assertEquals("javascript:window.Android.showPoi(window[%22poi1%22])", shadowOf(User.webView(page)).getLastLoadedUrl());
        // What the script then hands in: the page's variable
        Matcher poi = Pattern.compile("var poi1 = \"(.*?)\";").matcher(User.html(page));
        assertTrue(poi.find());
        // The HTML holds the value as a JavaScript string, so escaped quotes are turned back
        // before it is handed in.
        script.showPoi(poi.group(1).replace("\\\"", "\""));
        final ViewGroup tipped = pager.getView().findViewById(R.id.tippedImageRoot);
        View tip = Device.waitFor(new Callable<View>() {
            @Override
            public View call() {
                // The image is laid out as time passes; the tips come after it, past the group's own four views
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return tipped.getChildCount() > 4 ? tipped.getChildAt(4) : null;
            }
        });
        tip.performClick();
        // In the bottom tab, the second child of the first row holds the tip's text, and its first
        // clickable span links to the document.
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) tipped.findViewById(R.id.bottomTabScroll)).getChildAt(0)).getChildAt(1);
        assertEquals("Способы учёта | Выбор закрепляют по правиламстатьи 115 | ", User.texts(tipped.findViewById(R.id.bottomTabScroll)));
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        // The span opens the legal-document reader and passes the tip's guide as the npd-guide
        // argument.
        NpdFragment document = User.waitForScreen(activity, NpdFragment.class);
        assertEquals("7509dae8-65d0-48ed-800f-6fe4c219c3d4", document.getArguments().getString("npd-guide"));
    }

    /** Links: a mail, another site (stays in the WebView), an article by number, then one by id. */
    @Test
    public void linksOpenMailOtherSitesInPlaceAnArticleByNumberAndOneById() {
        open();
        ArticlePageFragment page = User.shownPage(pager);
        // A mailto link starts a send intent addressed to that mailbox instead of loading
        // anything.
        User.tapLink(page, "mailto:redakciya@uchet.example");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("redakciya@uchet.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // A link to another site loads in the same WebView, and the pager stays the shown screen.
        User.tapLink(page, "https://www.uchet.example/podpiska/");
        assertEquals("https://www.uchet.example/podpiska/", shadowOf(User.webView(page)).getLastLoadedUrl());
        assertEquals(pager, User.screen(activity));

        // A link whose path is a number opens that article as a single ArticlePageFragment screen.
        User.tapLink(page, "http://www.uchet.example/520301");
        final ArticlePageFragment numbered = User.waitForScreen(activity, ArticlePageFragment.class);
        // Polls for the page's HTML, which the numbered page fills in later.
        String html = Device.waitFor(new Callable<String>() {
            @Override
            public String call() {
                return User.html(numbered);
            }
        });
        assertTrue(html.contains("Декларацию за 2024 год подают не позднее 25 марта."));
        // A link with a numeric id opens a new pager on article 520305, the issue's fifth, so its
        // current item settles at 4.
        User.tapLink(numbered, "http://www.uchet.example/article/?id=520305");
        final ArticlesPagerFragment byId = User.waitForScreen(activity, ArticlesPagerFragment.class);
        assertEquals(520305, byId.articleId);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return byId.articlePager.getCurrentItem() == 4;
            }
        });
    }

    /** A link whose id is a word, and one whose address holds the letters of "file" (a profile page): both open in place. */
    @Test
    public void anIdThatIsAWordAndAProfilePageOpenInPlace() {
        open();
        ArticlePageFragment page = User.shownPage(pager);
        // A non-numeric id is not taken as an article, and a profile address is not taken as a
        // file despite holding those letters; both load in the WebView.
        User.tapLink(page, "https://www.uchet.example/search/?id=nalogi");
        assertEquals("https://www.uchet.example/search/?id=nalogi", shadowOf(User.webView(page)).getLastLoadedUrl());
        User.tapLink(page, "https://www.uchet.example/profile/");
        assertEquals("https://www.uchet.example/profile/", shadowOf(User.webView(page)).getLastLoadedUrl());
    }

    /** A link to an article the server does not know, and the reader goes back before the answer. */
    @Test
    public void anArticleLinkFailingAfterThePageIsLeftOpensNothing() {
        open();
        WebView web = User.webView(User.shownPage(pager));
        // Tapped, and Back before the main thread hears the answer
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.uchet.example/999999");
        activity.onBackPressed();
        User.waitForScreen(activity, MagazineListFragment.class);
        // Two seconds of the main thread running, for the server's answer
        long end = System.currentTimeMillis() + 2000;
        Device.waitFor(() -> System.currentTimeMillis() > end);
        // Once the failed answer arrives for the page already left, no activity has been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Turned three pages on and back, the first page is made again from its saved state and shows its article. */
    @Test
    public void aPageMadeAgainFromItsSavedStateShowsItsArticle() {
        activity = Device.start();
        pager = User.openArticle(activity, PRESS, "Декларация по налогу на прибыль за 2024 год");
        User.shownPage(pager);
        // Three swipes from index 0 to 3 take the first page beyond the pager's kept neighbours,
        // so going back to 0 must rebuild it from its saved state.
        for (int page = 1; page <= 3; page++) {
            swipe(pager.articlePager);
        }
        pager.articlePager.setCurrentItem(0);
        assertEquals(View.VISIBLE, User.webView(User.shownPage(pager)).getVisibility());
    }

    /** The annotation's apostrophe and line break stay inside the script's string. */
    @Test
    public void anAnnotationWithAnApostropheAndALineBreakStaysOneScriptString() {
        activity = Device.start();
        pager = User.openArticle(activity, PRESS, "Декларация по налогу на прибыль за 2024 год");
        // The apostrophe must appear escaped with a backslash and the line break as a br tag, or
        // the single-quoted script string would be cut short.
        assertTrue(User.html(User.shownPage(pager)).contains(
                "divAnnotation.innerHTML = 'Сроки подачи и новые строки декларации.<br/>Комментирует аудитор компании O\\'Brien.';"));
    }

    /** The plain list of an issue's articles (no screen opens it yet): a tap on a row opens the pager there. */
    @Test
    public void thePlainArticleListOpensTheTappedArticle() {
        activity = Device.start();
        // No screen navigates to this list yet, so the test installs it directly for press 52 and
        // issue 5203.
        activity.setCurrentFragment(ArticleListFragment.newInstance(52, 5203, "№3, Март 2025"), true);
        final ListView list = User.waitForScreen(activity, ArticleListFragment.class).listView;
        Device.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        // Builds the row for position 2 straight from the adapter and clicks it as the list would;
        // that row is article 520303.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(TITLE + " | ", User.texts(row));
        list.performItemClick(row, 2, 2);
        assertEquals(520303, User.waitForScreen(activity, ArticlesPagerFragment.class).articleId);
    }

    @Test
    public void pinchingChangesTheFontSizeAndTheFirstTimeHints() {
        open();
        ArticlePageFragment page = User.shownPage(pager);
        View hint = page.getView().findViewById(R.id.articlePinchToast);
        // The page itself is the detector's listener, and onScale is called with a shadowed scale
        // factor instead of real touches.
        ScaleGestureDetector pinch = new ScaleGestureDetector(activity, page);
        shadowOf(pinch).setScaleFactor(2f);
        // A factor above 1 enlarges the font through the page's script, shows the pinch hint and
        // stores zoom-success in preferences.
        page.onScale(pinch);
        assertEquals("javascript:changeFont(true);", shadowOf(User.webView(page)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertTrue(EkioskContext.readFromPreferences("zoom-success", false));
        // Five seconds of main-thread time let the hint hide itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, hint.getVisibility());

        // After the gesture ends, a factor below 1 shrinks the font, and with zoom-success already
        // stored the hint stays hidden.
        page.onScaleEnd(pinch);
        shadowOf(pinch).setScaleFactor(0.5f);
        page.onScale(pinch);
        assertEquals("javascript:changeFont(false);", shadowOf(User.webView(page)).getLastLoadedUrl());
        assertEquals(View.GONE, hint.getVisibility());
    }

    /** The app started, the issue's row of the article tapped. */
    private void open() {
        activity = Device.start();
        pager = User.openArticle(activity, PRESS, TITLE);
    }

    /** The page the pager shows. */
    private static Fragment shown(ArticlesPagerFragment pager) {
        // Among the pager's child fragments, only the selected page has its menu visible, which
        // tells it apart from the neighbours kept alongside it.
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (page instanceof ArticlePageFragment && page.isMenuVisible()) {
                return page;
            }
        }
        // Null while no page is selected yet.
        return null;
    }

    /** A finger drawn right to left across the pager. */
    private static void swipe(ViewPager pager) {
        // Sends eleven events 10 ms apart: down at 90% of the width, nine moves of 8% each, and up
        // at 10%. For a width of 1000 the finger goes from 900 to 100.
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, action, pager.getWidth() * (0.9f - step * 0.08f), 200, 0));
        }
        // One second of main-thread time lets the pager's scroll settle before its current item is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
