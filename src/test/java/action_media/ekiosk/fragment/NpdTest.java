/*
 * Exercises the legal-document screens opened from the drawer's Формы item: rubric lists, a
 * document's contents with sticky headers and filtering, text search with paging, the paged
 * document reader and the revision update. Each test either launches the app in openForms, which
 * answers the update offer of a first start, or launches it itself. The @Before step clears the
 * NpdCatalog singleton and the recorded search requests, so every test is a real first start. The
 * current screen is read from the content frame, and views are found by exact text through a
 * recursive walk of the shown view tree; every wait goes through Device.waitFor.
 */
package action_media.ekiosk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import action_media.ekiosk.R;
import action_media.ekiosk.User;
import action_media.ekiosk.activity.MainActivity;
import action_media.ekiosk.activity.NpdFragment;
import action_media.ekiosk.adapter.npd.NpdNodeListAdapter;
import action_media.ekiosk.helper.NpdDatabaseHelper;
import action_media.ekiosk.model.npd.NpdCatalog;
import action_media.ekiosk.model.npd.NpdDocument;
import action_media.ekiosk.model.npd.NpdListNode;
import action_media.ekiosk.model.updatable.UpdatableModel;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import host.Device;
import replacement.ReplacementServer;

/**
 * The legal documents (NPD) from the start: the drawer's "Формы" item on the database that ships
 * with the app, and the legal-documents service and search of the replacement server, which hold a
 * newer revision of the labour code (1003) than the shipped one. So a first start offers the update.
 */
@RunWith(RobolectricTestRunner.class)
public class NpdTest {

    /**
     * The document's full title as the contents screen and the search results show it.
     */
    private static final String LABOUR_CODE = "Трудовой кодекс Российской Федерации (извлечение)";
    /**
     * The URL that moves a part's page to the anchor it asks the Android bridge for.
     */
    private static final String TO_ANCHOR = "javascript:window.location.hash = window.Android.getAnchor();";

    private MainActivity activity;

    @Before
    public void firstStart() throws Exception {
        // The catalog is a singleton of the process; here every test is a first start of the app.
        Field cached = NpdCatalog.class.getDeclaredField("cachedCatalog");
        cached.setAccessible(true);
        cached.set(null, null);
        // Clears earlier search requests, so the index and page numbers asserted later count only
        // this test's queries.
        ReplacementServer.recorded("search").clear();
    }

    @Test
    public void rubricsOpenTheNextLevelOrTheContentsOfTheirDocument() {
        // Answers the offer with Позже, which leaves the newer revision pending.
        openForms("Позже");
        assertNotNull(text("Нормативные документы"));
        assertNotNull(text("Труд и кадры"));

        // A rubric with sub-rubrics opens the next level.
        click("Налоги и бухгалтерский учёт");
        waitForText("Налоговый кодекс");
        assertTrue(screen() instanceof NpdListFragment);
        assertNotNull(text("Бухгалтерский учёт"));

        // A rubric whose child is a document opens the document's contents.
        click("Бухгалтерский учёт");
        waitForText("Федеральный закон «О бухгалтерском учёте» (извлечение)");
        assertTrue(screen() instanceof NpdNodeListFragment);
        assertNotNull(text("Статья 1"));
        RecyclerView contents = (RecyclerView) screen().getView();
        // Scrolls to the last row, so the appendix row is bound and on screen.
        contents.scrollToPosition(contents.getAdapter().getItemCount() - 1);
        final TextView appendix = (TextView) waitForText("Приложение. Перечень первичных учётных документов");
        // Scrolled back up, the appendix's row (no numbering) is reused for an article, whose title shows.
        Device.waitFor(() -> {
            // Each step scrolls up by one row height until the recycled view shows an article; its
            // numbering view, hidden for the appendix, must then be visible again.
            contents.scrollBy(0, -appendix.getHeight());
            return appendix.isShown() && appendix.getText().toString().startsWith("Статья");
        });
        assertTrue(((View) appendix.getParent()).findViewById(R.id.npd_node_item_text).isShown());
    }

    @Test
    public void contentsHaveStickyHeadersFilterAndOpenTheDocumentAtTheArticle() {
        openContents();
        RecyclerView list = (RecyclerView) screen().getView();
        NpdNodeListAdapter adapter = (NpdNodeListAdapter) list.getAdapter();
        // positionOf binds fresh holders to find the index, whatever rows are on screen.
        int article91 = positionOf(list, adapter, "Статья 91");
        // The section header and chapter sub-header are the ones that enclose article 91.
        assertEquals("Раздел IV. Рабочее время", header(adapter, list, article91, false));
        assertEquals("Глава 15. Общие положения", header(adapter, list, article91, true));

        // Filtering keeps six rows and drops unrelated articles, and the header of article 115 now
        // comes from the filtered list.
        User.search(activity, "отпуск");
        assertEquals(6, adapter.getItemCount());
        assertNull(text("Статья 56"));
        assertEquals("Раздел V. Время отдыха", header(adapter, list, positionOf(list, adapter, "Статья 115"), false));

        click("Статья 115");
        // Tapping the article opens the reader on document 1003 at the article's anchor.
        NpdFragment reader = waitFor(NpdFragment.class);
        assertEquals(1003, reader.NpdDocId);
        assertEquals("st115", reader.NpdAnchor);
    }

    @Test
    public void searchFindsTheDocumentsTextAndOpensTheDocument() {
        openForms("Позже");
        User.search(activity, "отпуск");
        waitFor(NpdSearchFragment.class);
        View caption = waitForText("Статья 114. Ежегодные оплачиваемые отпуска");
        TextView snippet = ((ViewGroup) caption.getParent()).findViewById(R.id.npd_search_snippet);
        assertTrue(snippet.getText().toString(), snippet.getText().toString().contains("ежегодные отпуска с сохранением"));
        assertNotNull(text(LABOUR_CODE + ", ред. от 2024-09-01"));
        // The first recorded search request carries the query and page 1.
        Map<String, String> request = ReplacementServer.recorded("search").get(0);
        assertEquals("отпуск", request.get("SearchString"));
        assertEquals("1", request.get("PageNumber"));

        click("Статья 114. Ежегодные оплачиваемые отпуска");
        NpdFragment reader = waitFor(NpdFragment.class);
        // The tapped result opens the reader, and its part 1 HTML holds this section heading.
        assertTrue(page(reader, 1).contains("<h2 id=\"r3\">Раздел III. Трудовой договор</h2>"));
    }

    @Test
    public void searchNeedsThreeLettersAndPagesByFifty() {
        openForms("Позже");
        // Two letters start no search, so the rubric list stays the shown screen.
        User.search(activity, "ст");
        assertTrue(screen() instanceof NpdListFragment);

        // Every article has "Статья" in its caption: 57 of them, 50 a page.
        User.search(activity, "статья");
        final NpdSearchFragment results = waitFor(NpdSearchFragment.class);
        final RecyclerView list = results.getView().findViewById(R.id.pageable_recycler);
        // The first page holds 50 results, and scrolling to its end loads page 2 with the
        // remaining 7.
        Device.waitFor(() -> list.getAdapter().getItemCount() == 50);
        list.scrollToPosition(49);
        Device.waitFor(() -> list.getAdapter().getItemCount() == 57);
        list.scrollToPosition(56);
        Device.waitFor(() -> !list.canScrollVertically(1));
        List<String> pages = new ArrayList<>();
        // The recorded PageNumber values must be exactly 1 then 2, so no page is asked for twice
        // or after the last.
        for (Map<String, String> request : ReplacementServer.recorded("search")) {
            pages.add(request.get("PageNumber"));
        }
        assertEquals(List.of("1", "2"), pages);
    }

    @Test
    public void readerStartsAtTheAnchoredPartAndFollowsAnchorLinks() {
        openContents();
        User.search(activity, "115");
        click("Статья 115");
        NpdFragment reader = waitFor(NpdFragment.class);
        // Article 115 lies in part 3, whose HTML sets its own hash on load, and the vertical pager
        // shows index 2 because parts are numbered from 1.
        String part3 = page(reader, 3);
        assertTrue(part3.contains("<h4 id=\"st115\">Статья 115. Продолжительность ежегодного основного оплачиваемого отпуска</h4>"));
        assertTrue(part3.contains("window.location.hash = '#st115'"));
        assertEquals(2, pager(reader).getCurrentItem());

        // A link to an anchor of another part: the page asks the app which part holds it, and its
        // script turns the reader there in place. Part 2 is loaded already and goes to the anchor.
        NpdFragment.getNpdDocumentPartAsync.WebAppJavaScriptInterface bridge = (NpdFragment.getNpdDocumentPartAsync.WebAppJavaScriptInterface)
                shadowOf(webView(reader, 3)).getJavascriptInterface("Android");
        // getPart maps an anchor to the 1-based number of the part that holds it.
        assertEquals(2, bridge.getPart("#st92"));
        bridge.goToPart(2, "#st92");
        // Gives the main thread a turn before the checks below.
        Device.waitFor(() -> true);
        assertSame(reader, screen());
        assertEquals(1, pager(reader).getCurrentItem());
        // Part 2 is already loaded, so it is sent straight to TO_ANCHOR, and the bridge then
        // answers with the target anchor.
        assertEquals(TO_ANCHOR, shadowOf(webView(reader, 2)).getLastLoadedUrl());
        assertEquals("#st92", bridge.getAnchor());

        // Part 1 goes to the anchor once its page has loaded, and keeps its text.
        assertEquals(1, bridge.getPart("#st58"));
        // Part 1 waits for its page to finish; the simulated onPageFinished triggers TO_ANCHOR,
        // and the part's loaded HTML is kept.
        bridge.goToPart(1, "#st58");
        WebView part1 = webView(reader, 1);
        shadowOf(part1).getWebViewClient().onPageFinished(part1, "file:///");
        assertEquals(TO_ANCHOR, shadowOf(part1).getLastLoadedUrl());
        assertTrue(shadowOf(part1).getLastLoadDataWithBaseURL().data.contains("<h4 id=\"st58\">"));
        assertEquals(0, pager(reader).getCurrentItem());
        assertSame(reader, screen());
        // None of these jumps shows the app's error toast.
        assertFalse(errorShown());
    }

    @Test
    public void aLinkGuidOpensItsDocumentAndAnUnknownOneGivesAnError() {
        activity = Device.start();
        // As an article's link does.
        activity.setCurrentFragment(NpdFragment.newInstance(520101, 52, "7509DAE8-65D0-48ED-800F-6FE4C219C3D4", 0, 0, null), true);
        NpdFragment reader = waitFor(NpdFragment.class);
        assertTrue(page(reader, 3).contains("window.location.hash = '#st115'"));
        assertEquals(1003, reader.NpdDocId);

        assertFalse(errorShown());
        // With this guide the reader shows the app's error toast instead.
        activity.setCurrentFragment(NpdFragment.newInstance(520101, 52, "00000000-0000-0000-0000-000000000000", 0, 0, null), true);
        Device.waitFor(() -> errorShown());
    }

    @Test
    public void laterPostponesAndTheUpdateCellWritesTheNewRevision() {
        openForms("Позже");
        NpdDatabaseHelper database = EkioskContext.getNpdDatabaseHelper();
        // After Позже, document 1003 is the only one marked for update, and the list shows the
        // offer cell.
        List<NpdDocument> marked = database.getNpdDocumentsForUpdate();
        assertEquals(1, marked.size());
        assertEquals(1003, marked.get(0).getUid());
        assertNotNull(text("Доступны обновления документов"));

        // The update writes the new revision: a success toast, a 100% label, no document left
        // marked and the new revision date stored.
        click("Обновить");
        Device.waitFor(() -> activity.getString(R.string.msg_doc_update_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(text("100%"));
        assertTrue(database.getNpdDocumentsForUpdate().isEmpty());
        assertEquals("2024-09-01", database.getNpdDocumentByUid(1003).getRevisionDate());
        // The new contents replace the old ones: one row a heading, the new article last.
        List<NpdListNode> contents = database.getNpdListByDocumentId(1003);
        // The old contents had 24 rows, and the new revision adds article 128 as the 25th.
        assertEquals(25, contents.size());
        assertEquals("Статья 128", contents.get(24).getFormattedName());
    }

    @Test
    public void anUpdateThatFailsLeavesTheDocumentMarked() {
        openForms("Позже");
        // With the server down the update fails; the test waits for the catalog's items to empty
        // before checking.
        ReplacementServer.stop();
        try {
            click("Обновить");
            Device.waitFor(() -> NpdCatalog.getInstance().getItems().isEmpty());
        } finally {
            ReplacementServer.start();
        }
        NpdDatabaseHelper database = EkioskContext.getNpdDatabaseHelper();
        // The failure leaves the document marked, with its old revision date and its old 24
        // contents rows.
        assertEquals(1003, database.getNpdDocumentsForUpdate().get(0).getUid());
        assertEquals("2024-03-01", database.getNpdDocumentByUid(1003).getRevisionDate());
        assertEquals(24, database.getNpdListByDocumentId(1003).size());
    }

    @Test
    public void theNextDaysCheckQueuesAPendingDocumentOnce() {
        openForms("Позже");
        NpdCatalog catalog = NpdCatalog.getInstance();
        // The next day's check, with the labour code still pending from the first.
        catalog.update();
        Device.waitFor(() -> !catalog.isUpdateInProgress());
        assertEquals(1, catalog.getItems().size());
    }

    @Test
    public void onlyTheShownRubricScreenListensToTheCatalog() throws Exception {
        openForms("Позже");
        // To the search and back, to another level and back.
        User.search(activity, "отпуск");
        waitFor(NpdSearchFragment.class);
        activity.onBackPressed();
        activity.onBackPressed();
        waitFor(NpdListFragment.class);
        click("Налоги и бухгалтерский учёт");
        waitForText("Налоговый кодекс");
        activity.onBackPressed();
        waitForText("Труд и кадры");

        // The screen, its adapter (in both lists), its update cell and the catalog itself.
        Field updates = UpdatableModel.class.getDeclaredField("listeners");
        Field documents = NpdCatalog.class.getDeclaredField("docUpdateListeners");
        updates.setAccessible(true);
        documents.setAccessible(true);
        // Joins the catalog's two listener lists so each registered object can be counted.
        List<Object> listeners = new ArrayList<>((List<?>) updates.get(NpdCatalog.getInstance()));
        listeners.addAll((List<?>) documents.get(NpdCatalog.getInstance()));
        // The shown rubric screen must be listed once and its adapter twice; screens visited
        // earlier and still registered would push the total above five.
        assertEquals(1, Collections.frequency(listeners, screen()));
        assertEquals(2, Collections.frequency(listeners, ((RecyclerView) screen().getView()).getAdapter()));
        assertEquals(5, listeners.size());
    }

    /** The app from its launcher, the drawer's "Формы", and the update offer of a first start answered with the button. */
    private void openForms(String answer) {
        activity = Device.start();
        DrawerLayout drawer = activity.findViewById(R.id.base_drawer_layout);
        // Opens the drawer without animation, so its items are shown at once.
        drawer.openDrawer(Gravity.START, false);
        click("Формы");
        // A first start shows the update offer before the rubrics, because the server's revision
        // is newer than the shipped one.
        waitFor(NpdUpdateFragment.class);
        click(answer);
        waitFor(NpdListFragment.class);
        waitForText("Нормативные документы");
    }

    /** The contents of the labour code, reached through its rubrics. */
    private void openContents() {
        openForms("Позже");
        click("Труд и кадры");
        click("Трудовой кодекс");
        waitForText(LABOUR_CODE);
        assertFalse(screen().getView() == null);
    }

    /** Whether the app has shown its AppError message. */
    private static boolean errorShown() {
        for (android.widget.Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // Compares each toast's text view with the AppError message; a toast without a text
            // view does not count.
            if (toast.getView() instanceof TextView && Const.ToastMessage.AppError.getText().contentEquals(((TextView) toast.getView()).getText())) {
                return true;
            }
        }
        return false;
    }

    private Fragment screen() {
        // The fragment in the content frame is taken as the current screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
    }

    private <T extends Fragment> T waitFor(final Class<T> type) {
        // Waits until the screen is of this type and resumed, so its view is in place.
        return Device.waitFor(() -> type.isInstance(screen()) && screen().isResumed() ? type.cast(screen()) : null);
    }

    /** Clicks the shown view with this text (or the row holding it), once it is there. */
    private void click(String text) {
        View view = waitForText(text);
        // Climbs to the nearest ancestor that has a click listener, so the row is clicked when its
        // text has none.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private View waitForText(final String text) {
        try {
            return Device.waitFor(() -> text(text));
        } catch (AssertionError e) {
            // On a timeout the error names the screen and every shown text, to show what was there
            // instead.
            throw new AssertionError("no \"" + text + "\" on " + screen() + ", which shows: " + texts(activity.getWindow().getDecorView()), e);
        }
    }

    private static String texts(View view) {
        // Skips hidden views and their children, so only shown text is reported.
        if (!view.isShown()) {
            return "";
        }
        String texts = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    /** The shown text view with exactly this text, or null. */
    private View text(String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    /**
     * Walks the shown views depth first, looking for a TextView whose text equals the given text
     * exactly; the first match in child order wins.
     */
    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int positionOf(RecyclerView list, NpdNodeListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a fresh holder for each position, because rows off screen have no
            // views; view type 0 is passed for every row.
            NpdNodeListAdapter.NpdNodeViewHolder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            if (((TextView) holder.itemView.findViewById(R.id.npd_node_item_title)).getText().toString().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " is not in the contents");
    }

    /** The text of the sticky header (or sub-header) above a row, as the header decoration binds it. */
    private static String header(NpdNodeListAdapter adapter, RecyclerView list, int position, boolean sub) {
        // Binds the header or sub-header holder for this position the way the sticky decoration
        // does, then reads its title text.
        if (sub) {
            NpdNodeListAdapter.NpdChapterViewHolder holder = adapter.onCreateSubHeaderHolder(list);
            adapter.onBindSubHeaderHolder(holder, position);
            return ((TextView) holder.itemView.findViewById(R.id.npd_node_subtitle)).getText().toString();
        }
        NpdNodeListAdapter.NpdSectionViewHolder holder = adapter.onCreateHeaderHolder(list);
        adapter.onBindHeaderHolder(holder, position);
        return ((TextView) ((RecyclerView.ViewHolder) holder).itemView.findViewById(R.id.npd_node_title)).getText().toString();
    }

    private static VerticalViewPager pager(NpdFragment reader) {
        return reader.getView().findViewById(R.id.npdPager);
    }

    /** The HTML that the reader's page of this part (1-based) has loaded, once it has. */
    private static String page(NpdFragment reader, int part) {
        // Returns the HTML passed to loadDataWithBaseURL, as the shadow recorded it.
        return shadowOf(webView(reader, part)).getLastLoadDataWithBaseURL().data;
    }

    private static WebView webView(final NpdFragment reader, final int part) {
        // Polls for the pager child whose loaded HTML declares var part = N; the order of the
        // children is not relied on.
        return Device.waitFor(new Callable<WebView>() {
            @Override
            public WebView call() {
                ViewGroup pager = pager(reader);
                for (int i = 0; i < pager.getChildCount(); i++) {
                    ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) pager.getChildAt(i)).getLastLoadDataWithBaseURL();
                    if (loaded != null && loaded.data.contains("var part = " + part + ";")) {
                        return (WebView) pager.getChildAt(i);
                    }
                }
                return null;
            }
        });
    }
}
