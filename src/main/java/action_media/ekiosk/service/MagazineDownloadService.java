package action_media.ekiosk.service;

import action_media.ekiosk.helper.ContentHelper;
import action_media.ekiosk.object.EkioskContext;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.TimeUnit;

public class MagazineDownloadService extends Service {


    public MagazineDownloadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {

        // Both ids default to 0 when the extra is absent.
        int pressId = intent.getIntExtra("pressId", 0);
        int magazineId = intent.getIntExtra("magazineId", 0);
        Run run = new Run(startId, pressId, magazineId);
        // Each start command gets its own thread, so several magazines can download at once.
        new Thread(run).start();
        // If the process dies before stopping, the same intent is delivered again and the download
        // restarts with the same ids.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class Run implements Runnable {

        int pressId;
        int magazineId;
        int startId;

        public Run(int startId, int pressId, int magazineId) {

            this.startId = startId;
            this.magazineId = magazineId;
            this.pressId = pressId;
        }

        @Override
        public void run() {

            try {

                String url = String.format("%1$s/?mobile/json/articlesinfo/press_id=%2$d/magazine_id=%3$d/sortasc=SortIndex", "https://content.newsstand.example", pressId, magazineId);
                int result = ContentHelper.GetArticlesContent(ContentHelper.GetArticlesInfo(url), true, startId);

                // A NO_INTERNET result leaves this magazine's download status row in place.
                if (result != ContentHelper.DownloadStatus.NO_INTERNET) {
                    EkioskContext.delDownloadStatus(magazineId);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            stop();
        }

        // Waits until this is the last pending download before stopping the service
        void stop() {

            int countStatus = EkioskContext.getDataBaseHelper().selectDownloadStatusCount();
            // This download's own row counts only while it is kept (a download to go on later);
            // once it has been deleted, any row left is another download's.
            if (countStatus <= (EkioskContext.getDownloadStatus(magazineId) != null ? 1 : 0)) {
                // This stops the service only when startId is the latest start, so a thread that
                // finishes early cannot end downloads started after it.
                stopSelfResult(startId);
                return;
            }
            try {
                // Polls once a second. An interrupt ends the wait without stopping the service.
                TimeUnit.SECONDS.sleep(1);
                stop();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
