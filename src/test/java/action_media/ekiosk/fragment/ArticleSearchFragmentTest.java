package action_media.ekiosk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import action_media.ekiosk.R;
import action_media.ekiosk.User;
import action_media.ekiosk.activity.MagazineListFragment;
import action_media.ekiosk.activity.MainActivity;
import action_media.ekiosk.activity.PressListFragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import host.Device;
import replacement.ReplacementServer;

/**
 * Search in a magazine from its issues screen: the articles of the press whose text holds the
 * query, ten a page, from three letters on.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleSearchFragmentTest {

    private MainActivity activity;

    @Test
    public void threeLettersListTheMatchingArticlesTenAPage() {
        openIssues();
        User.search(activity, "го");
        assertSame(MagazineListFragment.class, User.screen(activity).getClass());

        // "год" is in 12 of the press's 15 articles
        User.search(activity, "год");
        RecyclerView results = results();
        Device.waitFor(() -> results.getAdapter().getItemCount() == 10);
        assertEquals("№1, Январь 2025 | Календарь отчётности на первый квартал 2025 года | ", User.texts(results.getChildAt(0)));
        results.scrollToPosition(9);
        Device.waitFor(() -> results.getAdapter().getItemCount() == 12);
        results.scrollToPosition(11);
        Device.waitFor(() -> !results.canScrollVertically(1));
        // Shorter again: nothing is searched
        refine("го");
        assertEquals(12, results.getAdapter().getItemCount());
        assertEquals("[1, 2]", searchedPages().toString());
        // A tap on a result opens its article: ArticlePageTest
    }

    /** "202" is in exactly 10 articles: the full page asks for one more, which the server refuses. */
    @Test
    public void aFullLastPageEndsWhereTheServerAnswersAnError() {
        openIssues();
        User.search(activity, "202");
        RecyclerView results = results();
        Device.waitFor(() -> results.getAdapter().getItemCount() == 10);
        results.scrollToPosition(9);
        Device.waitFor(() -> searchedPages().size() == 2);
        Device.waitFor(() -> !results.canScrollVertically(1) && results.getAdapter().getItemCount() == 10);
        assertEquals("[1, 2]", searchedPages().toString());

        // No answer at all (no body): nothing found
        ReplacementServer.stop();
        refine("2025");
        Device.waitFor(() -> activity.findViewById(R.id.pageable_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, results().getAdapter().getItemCount());
    }

    /** Four letters, then back to two within half a second: the search the four asked for is dropped. */
    @Test
    public void aQueryCutBelowThreeLettersBeforeItsSearchSearchesNothing() {
        openIssues();
        User.search(activity, "год");
        RecyclerView results = results();
        Device.waitFor(() -> results.getAdapter().getItemCount() == 10);
        User.search(activity, "годы");
        refine("го");
        assertEquals("[1]", searchedPages().toString());
    }

    private void openIssues() {
        activity = Device.start();
        ReplacementServer.recorded("content").clear();
        User.tapRow((RecyclerView) User.waitForScreen(activity, PressListFragment.class).getView().findViewById(R.id.pressListRecycler), "Учёт и отчётность");
        User.waitForScreen(activity, MagazineListFragment.class);
    }

    /** Types on the results screen, which searches half a second after the last letter. */
    private void refine(String query) {
        User.search(activity, query);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    private RecyclerView results() {
        return User.waitForScreen(activity, ArticleSearchFragment.class).getView().findViewById(R.id.pageable_recycler);
    }

    /** The pages of search results the content server was asked for, in order. */
    private static List<Integer> searchedPages() {
        List<Integer> pages = new ArrayList<>();
        for (Map<String, String> request : ReplacementServer.recorded("content")) {
            String query = request.get("query");
            if (query.startsWith("mobile/json/search/")) {
                pages.add(Integer.valueOf(query.replaceFirst(".*/range=(\\d+);10/.*", "$1")));
            }
        }
        return pages;
    }
}
