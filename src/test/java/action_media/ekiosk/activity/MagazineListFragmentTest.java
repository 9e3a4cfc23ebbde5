package action_media.ekiosk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import action_media.ekiosk.R;
import action_media.ekiosk.User;
import action_media.ekiosk.external.components.custom.SwipeRefreshLayoutBottom;
import action_media.ekiosk.model.core.MagazinesList;
import action_media.ekiosk.object.EkioskContext;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import replacement.ReplacementServer;

/**
 * A magazine's issues from the titles list: the covers, the slide-down list of issues, the
 * contents of the issue shown with their rubrics, pull to refresh, and the screen offline.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineListFragmentTest {

    /** The newest issue of "Учёт и отчётность": its mobile entries, then its articles. */
    private static final String[] ISSUE_3 = {
            "Декларация по налогу на прибыль за 2024 год",
            "Налоги: Единый налоговый счёт: как вернуть переплату",
            "Бухгалтерский учёт: Авансовые отчёты и командировки",
            "Отчётность: Декларация по налогу на прибыль за 2024 год",
            "Налоги: Единый налоговый счёт: как вернуть переплату",
            "Бухгалтерский учёт: Учётная политика на 2025 год: что обновить",
            "Зарплата и взносы: Премии к 8 Марта: налоги и взносы",
            "Бухгалтерский учёт: Авансовые отчёты и командировки"};

    private MainActivity activity;

    @Test
    public void aTitleOpensItsIssuesCoversAndTheContentsOfTheIssueChosen() {
        activity = Device.start();
        open("Учёт и отчётность");
        assertEquals(3, covers().getAdapter().getCount());
        // The newest cover, from the thumbnail service
        Device.waitFor(() -> {
            ImageView image = covers().findViewWithTag("MagazineItem-0").findViewById(R.id.magazineImage);
            return image.isShown() && image.getDrawable() != null;
        });
        assertEquals("№3, Март 2025", activity.getTitle());
        assertContents(ISSUE_3);
        // An article read before is dimmed
        EkioskContext.getDataBaseHelper().updateArticleIsRead(520305);
        assertEquals("Бухгалтерский учёт: Авансовые отчёты и командировки (read)", contents().get(7));

        // The toolbar slides the list of issues down; one tapped is shown
        activity.findViewById(R.id.base_toolbar).performClick();
        ListView issues = Device.waitFor(() -> {
            ListView list = activity.findViewById(R.id.simpleMagazineList);
            return list.isShown() && list.getChildCount() == 3 ? list : null;
        });
        assertEquals("№3, Март 2025 | №2, Февраль 2025 | №1, Январь 2025 | ", User.texts(issues));
        issues.performItemClick(issues.getChildAt(1), 1, 1);
        Device.waitFor(() -> contents().contains("Зарплата и взносы: Больничные в 2025 году: новые лимиты"));
        assertEquals("№2, Февраль 2025", activity.getTitle());

        // A swipe to the oldest cover
        covers().setCurrentItem(2);
        Device.waitFor(() -> contents().contains("Бухгалтерский учёт: Инвентаризация перед годовой отчётностью"));
        assertEquals("№1, Январь 2025", activity.getTitle());
    }

    /**
     * Within its 15 minutes the issues list is not asked for again when the screen opens; a pull
     * asks for it, and a failed answer (no body) says so and keeps the issues.
     */
    @Test
    public void aPullAsksTheServerAgainAndAFailedAnswerKeepsTheIssues() {
        activity = Device.start();
        open("Учёт и отчётность");
        activity.onBackPressed();
        int asked = issueRequests();
        open("Учёт и отчётность");
        assertEquals(asked, issueRequests());

        pullToRefresh();
        assertEquals(asked + 1, issueRequests());
        ReplacementServer.stop();
        pullToRefresh();
        User.waitForMessage("Произошла ошибка во время загрузки контента");
        assertEquals(3, covers().getAdapter().getCount());
        assertContents(ISSUE_3);
    }

    @Test
    public void offlineTheStoredIssuesShowAndAMagazineNeverOpenedAsksForTheInternet() {
        activity = Device.start();
        open("Учёт и отчётность");
        assertContents(ISSUE_3);
        activity.onBackPressed();
        User.setOnline(false);
        ReplacementServer.stop();

        tapTitle("Финансовый вестник");
        User.waitForMessage("Для работы с журналом подключите Интернет");
        assertEquals(View.GONE, activity.findViewById(R.id.allMagazinesContent).getVisibility());
        activity.onBackPressed();

        open("Учёт и отчётность");
        assertEquals(3, covers().getAdapter().getCount());
        assertContents(ISSUE_3);
    }

    /** The screen made again from its saved state (as after the app was stopped) keeps the press. */
    @Test
    public void theSavedStateKeepsThePressName() {
        activity = Device.start();
        MagazineListFragment issues = open("Учёт и отчётность");
        Fragment.SavedState saved = activity.getSupportFragmentManager().saveFragmentInstanceState(issues);
        MagazineListFragment restored = new MagazineListFragment();
        restored.setInitialSavedState(saved);
        activity.setCurrentFragment(restored, true);

        assertSame(restored, User.waitForScreen(activity, MagazineListFragment.class));
        assertEquals("PressId: 52; Name: Учёт и отчётность", ((TextView) restored.getView().findViewById(R.id.testData)).getText().toString());
        assertContents(ISSUE_3);
    }

    /** A notification naming an issue opens that issue, not the one the reader swiped to before. */
    @Test
    public void aNotificationOpensTheIssueItNamesNotTheOneLastRead() {
        activity = Device.start();
        open("Учёт и отчётность");
        covers().setCurrentItem(1);
        Device.waitFor(() -> "№2, Февраль 2025".equals(String.valueOf(activity.getTitle())));

        activity.onNewIntent(User.tap(User.receivePush("Вышел новый номер", "://magazines/52/2025/3")));
        assertContents(ISSUE_3);
        assertEquals("№3, Март 2025", activity.getTitle());
    }

    private void tapTitle(String title) {
        User.tapRow((RecyclerView) User.waitForScreen(activity, PressListFragment.class).getView().findViewById(R.id.pressListRecycler), title);
    }

    /** Taps the title in the titles list and waits for its issues' covers. */
    private MagazineListFragment open(String title) {
        tapTitle(title);
        MagazineListFragment issues = User.waitForScreen(activity, MagazineListFragment.class);
        Device.waitFor(() -> covers() != null && covers().getChildCount() > 0);
        return issues;
    }

    /** The covers' pager, which heads the contents list. */
    private ViewPager covers() {
        RecyclerView list = activity.findViewById(R.id.articlesInfoRecycler);
        return list == null || list.getChildCount() == 0 ? null : (ViewPager) list.getChildAt(0);
    }

    /** Each row of the issue's contents as the list binds it: "rubric: title", "(read)" when dimmed. */
    private List<String> contents() {
        RecyclerView list = activity.findViewById(R.id.articlesInfoRecycler);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Row 0 is the covers' pager
        for (int i = 1; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView rubric = row.itemView.findViewById(R.id.articleRubricName);
            TextView title = row.itemView.findViewById(R.id.articleName);
            rows.add((rubric.getVisibility() == View.VISIBLE ? rubric.getText() + ": " : "") + title.getText() + (title.getAlpha() < 1 ? " (read)" : ""));
        }
        return rows;
    }

    /** Waits until the contents are these rows (the rubrics come with their own request). */
    private void assertContents(String... rows) {
        try {
            Device.waitFor(() -> Arrays.asList(rows).equals(contents()));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(rows), contents());
        }
    }

    /** The requests for the issues of press 52 that the content server got. */
    private static int issueRequests() {
        int asked = 0;
        for (Map<String, String> request : ReplacementServer.recorded("content")) {
            asked += request.get("query").startsWith("mobile/json/magazines/press_id=52/") ? 1 : 0;
        }
        return asked;
    }

    /** Opens the slide-down list of issues with the toolbar and pulls it up past its end. */
    private void pullToRefresh() {
        SwipeRefreshLayoutBottom swipe = activity.findViewById(R.id.simpleMagazineList_RefreshSwipe);
        if (!swipe.isShown()) {
            activity.findViewById(R.id.base_toolbar).performClick();
            Device.waitFor(() -> swipe.isShown() && swipe.getHeight() > 0);
        }
        long down = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        float y = swipe.getHeight() * 3 / 4f;
        float[] path = {y, y - 40, y - swipe.getHeight() / 2f};
        for (int i = 0; i <= path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == path.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i, action, x, path[Math.min(i, path.length - 1)], 0));
        }
        // The spinner stops as the update starts, with issues shown; the answer comes later
        Device.waitFor(() -> !swipe.isRefreshing() && !MagazinesList.getInstance(52).isUpdateInProgress());
    }
}
