package action_media.ekiosk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import action_media.ekiosk.R;
import action_media.ekiosk.Subscriber;
import action_media.ekiosk.User;
import action_media.ekiosk.activity.MainActivity;
import action_media.ekiosk.adapter.MagazineItem;
import action_media.ekiosk.model.common.DownloadStatusModel;
import action_media.ekiosk.model.core.MagazineArticlesList;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.view.ArticleView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import host.Device;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

/**
 * A subscriber downloads the newest issue of "Учёт и отчётность" from its cover: the service stores
 * the articles and their images, the cover follows its progress, cancel and delete undo it, a
 * download cut off by the network goes on at the next launch, and the stored issue reads offline.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineDownloadServiceTest {

    private static final int PRESS = 52;
    /** The newest issue of the press (its cover comes first): articles 520301..520305, free 01 and 03. */
    private static final int ISSUE = 5203;
    private static final int ARTICLES = 5;

    private MainActivity activity;
    private MagazineItem cover;

    @After
    public void signOut() {
        // The id2 models are cached in statics, which outlive this test's app
        EkioskContext.logOut();
    }

    @Test
    public void downloadStoresTheIssueWhichThenReadsOfflineFromLocalImages() {
        openIssue(true);
        run(clickDownload());

        assertTrue(EkioskContext.getDataBaseHelper().isMagazineDonloaded(ISSUE));
        assertNull(EkioskContext.getDownloadStatus(ISSUE));
        for (int article = 1; article <= ARTICLES; article++) {
            assertTrue(stored(520300 + article).Content.contains("service_tbn2/52/52030" + article + "-1.png"));
        }
        assertEquals(ARTICLES, images().length);
        assertEquals(View.VISIBLE, refreshedCover().findViewById(R.id.buttonDel).getVisibility());
        assertEquals(View.GONE, cover.findViewById(R.id.buttonDownload).getVisibility());

        String html = readOffline();
        assertTrue(html.contains("src=\"file:///" + imageDir().getPath() + "/520302_"));
        assertFalse(html.contains("http://e.newsstand.example"));
    }

    @Test
    public void cancelDuringTheDownloadRemovesWhatItStored() throws InterruptedException {
        openIssue(true);
        Intent intent = clickDownload();
        SQLiteDatabase held = holdDatabase();
        MagazineDownloadService service = start(intent);
        DownloadStatusModel status = pauseAfterArticles(held, 1);

        ProgressBar progress = refreshedCover().findViewById(R.id.magazineDownloadProgressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(status.DownloadedArticlesCount, progress.getProgress());
        assertEquals(ARTICLES, progress.getMax());
        assertEquals(View.GONE, cover.findViewById(R.id.buttonDownload).getVisibility());
        cover.findViewById(R.id.buttonCancel).performClick();
        release(held);
        waitStopped(service);

        assertNull(EkioskContext.getDownloadStatus(ISSUE));
        assertFalse(EkioskContext.getDataBaseHelper().isMagazineDonloaded(ISSUE));
        assertNoContent(1);
        assertFalse(imageDir().exists());
        assertEquals(View.VISIBLE, refreshedCover().findViewById(R.id.buttonDownload).getVisibility());
    }

    @Test
    public void deleteAfterTheConfirmationBlanksTheDownloadedIssue() {
        openIssue(true);
        run(clickDownload());

        refreshedCover().findViewById(R.id.buttonDel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Удаление номера!", shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(EkioskContext.getDataBaseHelper().isMagazineDonloaded(ISSUE));
        assertNoContent(1);
        assertFalse(imageDir().exists());
        assertEquals(View.VISIBLE, refreshedCover().findViewById(R.id.buttonDownload).getVisibility());
    }

    /** Another issue's download, started earlier, still runs (its status row stands) when this one ends. */
    @Test
    public void theServiceStopsOnlyOnceTheOtherDownloadHasEnded() throws InterruptedException {
        openIssue(true);
        DownloadStatusModel other = new DownloadStatusModel();
        other.MagazineId = 5202;
        other.TotalArticlesCount = ARTICLES;
        EkioskContext.setDownloadStatus(other);
        MagazineDownloadService service = start(clickDownload());
        Device.waitFor(() -> EkioskContext.getDataBaseHelper().isMagazineDonloaded(ISSUE) && EkioskContext.getDownloadStatus(ISSUE) == null);
        Thread.sleep(1500);
        assertFalse(shadowOf(service).isStoppedBySelf());

        EkioskContext.delDownloadStatus(5202);
        waitStopped(service);
    }

    /** The status reported as no Internet stays, and SplashActivity starts the download again. */
    @Test
    public void downloadCutOffByTheNetworkGoesOnAtTheNextLaunch() throws InterruptedException {
        openIssue(true);
        Intent intent = clickDownload();
        SQLiteDatabase held = holdDatabase();
        MagazineDownloadService service = start(intent);
        pauseAfterArticles(held, 1);
        // The network goes before the next article
        User.setOnline(false);
        ReplacementServer.stop();
        release(held);
        waitStopped(service);

        DownloadStatusModel kept = EkioskContext.getDownloadStatus(ISSUE);
        assertTrue(kept.DownloadedArticlesCount >= 1 && kept.DownloadedArticlesCount < ARTICLES);
        assertFalse(stored(520301).Content.isEmpty());
        assertFalse(EkioskContext.getDataBaseHelper().isMagazineDonloaded(ISSUE));

        User.setOnline(true);
        Device.start();
        Intent resumed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PRESS, resumed.getIntExtra("pressId", 0));
        assertEquals(ISSUE, resumed.getIntExtra("magazineId", 0));
        run(resumed);
        assertTrue(EkioskContext.getDataBaseHelper().isMagazineDonloaded(ISSUE));
        assertNull(EkioskContext.getDownloadStatus(ISSUE));
        for (int article = 1; article <= ARTICLES; article++) {
            assertFalse(stored(520300 + article).Content.isEmpty());
        }
        // The articles stored before the cut were not fetched again (each fetch saves its image anew)
        assertEquals(ARTICLES, images().length);
    }

    /** The content server refuses the second (paid) article: the download ends, the issue is not marked. */
    @Test
    public void refusedArticleEndsTheDownloadUnfinished() {
        openIssue(false);
        run(clickDownload());

        assertNull(EkioskContext.getDownloadStatus(ISSUE));
        assertFalse(EkioskContext.getDataBaseHelper().isMagazineDonloaded(ISSUE));
        assertFalse(stored(520301).Content.isEmpty());
        assertNoContent(2);
        assertEquals(View.VISIBLE, refreshedCover().findViewById(R.id.buttonDownload).getVisibility());
    }

    @Test
    public void offlineTheDownloadButtonOnlySaysThereIsNoInternet() {
        openIssue(true);
        User.setOnline(false);
        assertFalse(EkioskContext.isOnline);

        cover.findViewById(R.id.buttonDownload).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(Const.ToastMessage.NoInternet.getText(), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        User.setOnline(true);
        assertTrue(EkioskContext.isOnline);
    }

    @Test
    public void withoutASubscriptionTheCoverOffersToSubscribeInstead() {
        activity = Device.start();
        openCover(R.id.buttonSubscribe);
        assertEquals(View.GONE, cover.findViewById(R.id.buttonDownload).getVisibility());
    }

    /** A day later the issue's contents list is fetched and stored again: offline its downloaded articles still read. */
    @Test
    public void theContentsListStoredAgainKeepsTheDownloadedArticles() {
        openIssue(true);
        run(clickDownload());
        activity.onBackPressed();
        // As a day later: the contents list is due when the issue opens
        MagazineArticlesList.getInstance(PRESS, ISSUE).setNeedsUpdate();
        int asked = contentsRequests();
        openCover(R.id.buttonDel);
        Device.waitFor(() -> contentsRequests() > asked && !MagazineArticlesList.getInstance(PRESS, ISSUE).isUpdateInProgress());

        readOffline();
    }

    /** Offline, the issue's article 520302 opened from its contents: its page's HTML, which holds its text. */
    private String readOffline() {
        User.setOnline(false);
        assertFalse(EkioskContext.isOnline);
        String html = User.html(User.shownPage(User.openArticle(activity, null, "Единый налоговый счёт: как вернуть переплату")));
        assertTrue(html.contains("Вернуть можно только положительное сальдо"));
        return html;
    }

    /** The requests for the issue's contents list that the content server got. */
    private static int contentsRequests() {
        int asked = 0;
        for (Map<String, String> request : ReplacementServer.recorded("content")) {
            asked += request.get("query").startsWith("mobile/json/articlesinfo/press_id=52/magazine_id=5203/") ? 1 : 0;
        }
        return asked;
    }

    /** Opens the issue as a subscriber (the content server opens its paid articles to the token if granted). */
    private void openIssue(boolean contentGranted) {
        activity = Device.start();
        Subscriber.subscribe(PRESS, contentGranted);
        openCover(R.id.buttonDownload);
    }

    /** Taps press 52 in the titles list and waits for the first cover to show the button, and for the issue's contents. */
    private void openCover(final int button) {
        final View screen = activity.getWindow().getDecorView();
        Device.waitFor(() -> User.textView(screen, "Учёт и отчётность")).performClick();
        cover = Device.waitFor(new Callable<MagazineItem>() {
            @Override
            public MagazineItem call() {
                return (MagazineItem) screen.findViewWithTag("MagazineItem-0");
            }
        });
        assertEquals(ISSUE, cover.getMagazine().getId());
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cover.findViewById(button).isShown();
            }
        });
        // The contents shown, as a user sees them before a tap
        final RecyclerView contents = activity.findViewById(R.id.articlesInfoRecycler);
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the covers, three mobile entries and the articles
                return contents.getAdapter().getItemCount() == 1 + 3 + ARTICLES;
            }
        });
    }

    /** Taps the cover's download button; returns the intent of the service it starts. */
    private Intent clickDownload() {
        cover.findViewById(R.id.buttonDownload).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MagazineDownloadService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Has the host create and start the service, and waits until it stops itself. */
    private static MagazineDownloadService run(Intent intent) {
        MagazineDownloadService service = start(intent);
        waitStopped(service);
        return service;
    }

    private static void waitStopped(final MagazineDownloadService service) {
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        assertEquals(1, shadowOf(service).getStopSelfResultId());
    }

    /**
     * Begins a transaction on the app's database from the test's thread: the download thread waits
     * at its next database call.
     */
    private static SQLiteDatabase holdDatabase() {
        SQLiteDatabase database = EkioskContext.getDataBaseHelper().getWritableDatabase();
        database.beginTransaction();
        return database;
    }

    private static void release(SQLiteDatabase held) {
        held.setTransactionSuccessful();
        held.endTransaction();
    }

    /**
     * Lets the waiting download thread make one database call at a time until the issue's status
     * counts that many stored articles; the database is held again, so the thread waits before its
     * next article.
     */
    private static DownloadStatusModel pauseAfterArticles(SQLiteDatabase held, int articles) throws InterruptedException {
        long giveUp = System.currentTimeMillis() + 30_000;
        while (true) {
            DownloadStatusModel status = EkioskContext.getDownloadStatus(ISSUE);
            if (status != null && status.DownloadedArticlesCount >= articles) {
                return status;
            }
            assertTrue("the download did not get there", System.currentTimeMillis() < giveUp);
            release(held);
            held.beginTransaction();
            // Meanwhile the thread reaches its next database call
            Thread.sleep(5);
        }
    }

    /** No article of the issue from the given one on has content stored. */
    private static void assertNoContent(int fromArticle) {
        for (int article = fromArticle; article <= ARTICLES; article++) {
            ArticleView row = stored(520300 + article);
            assertTrue(row == null || row.Content == null || row.Content.isEmpty());
        }
    }

    private static MagazineDownloadService start(Intent intent) {
        return Robolectric.buildService(MagazineDownloadService.class, intent).create().startCommand(0, 1).get();
    }

    /** The cover after its next 100 ms refresh. */
    private MagazineItem refreshedCover() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return cover;
    }

    private static ArticleView stored(int articleId) {
        List<ArticleView> rows = EkioskContext.getDataBaseHelper().selectArticle(articleId).Results;
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    private static File imageDir() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), PRESS + "/" + ISSUE);
    }

    private static File[] images() {
        File[] files = imageDir().listFiles();
        return files == null ? new File[0] : files;
    }
}
