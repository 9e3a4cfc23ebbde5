/*
 * Shows one magazine issue as a pager page: its cover and the single action button that fits the
 * issue's state. The buttons are delete when downloaded, cancel with a progress bar while a
 * download runs, download for subscribers, or subscribe otherwise. onFinishInflate must run before
 * setMagazine, since setMagazine and refreshButtons use the child views it looks up. setMagazine
 * loads the cover with Glide, samples a corner pixel for the magazine color, tells the color
 * listener and then calls refreshButtons. Download, delete and cancel act through EkioskContext's
 * database helper and shared download-status store, and refreshButtons reads the same store to
 * choose the button.
 */
package action_media.ekiosk.adapter;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.BaseActivity;
import action_media.ekiosk.activity.SubscribeFragment;
import action_media.ekiosk.helper.ContentHelper;
import action_media.ekiosk.helper.Id2Helper;
import action_media.ekiosk.model.common.DownloadStatusModel;
import action_media.ekiosk.model.subscriptions.RTokenManager;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.service.MagazineDownloadService;
import action_media.ekiosk.util.common.GraphicUtils;
import action_media.ekiosk.view.MagazineView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.view.ContextThemeWrapper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class MagazineItem extends LinearLayout {

    /**
     * Called after the cover loads and a color has been stored on the magazine; the pager adapter
     * uses it to refresh its pages.
     */
    public interface OnMagazineColorChangedListener {
        void onMagazineColorChanged(MagazineView magazine);
    }

    /**
     * The bound magazine stays null until setMagazine is called, and while it is null
     * refreshButtons shows no action at all.
     */
    private MagazineView magazine;
    private ImageView imageView;
    private ProgressBar imageProgressBar;
    private Button buttonDel;
    private Button buttonSubscribe;
    private Button buttonCancel;
    private ProgressBar downloadProgressBar;
    private Button buttonDownload;

    private OnMagazineColorChangedListener listener;


    public MagazineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        // Looks up the child views from the inflated layout and wires each of the four buttons to
        // its action; whether a button is shown is decided later, by refreshButtons.
        super.onFinishInflate();

        imageView = (ImageView) findViewById(R.id.magazineImage);
        imageProgressBar = (ProgressBar) findViewById(R.id.magazineImageProgressBar);

        buttonDownload = (Button) findViewById(R.id.buttonDownload);
        downloadProgressBar = (ProgressBar) findViewById(R.id.magazineDownloadProgressBar);

        buttonDel = (Button) findViewById(R.id.buttonDel);
        buttonSubscribe = (Button) findViewById(R.id.buttonSubscribe);
        buttonCancel = (Button) findViewById(R.id.buttonCancel);


        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });

        buttonDel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });

        buttonSubscribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                subscribe();
            }
        });

        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDownload();
            }
        });

    }

    public MagazineView getMagazine() {
        return magazine;
    }

    /**
     * Stores the magazine first so the Glide callback can compare it with newMagazine, then starts
     * the cover load and refreshes the buttons at once without waiting for the image.
     */
    public void setMagazine(final MagazineView newMagazine) {
        magazine = newMagazine;

        // The URL is the plain concatenation of the thumbnail base URL, resize path, cover size
        // and the magazine's cover image path, with no separators added between them.
        final String imageUrl = String.format("%1$s%2$s%3$s%4$s",
                getContext().getString(R.string.tbnUrl),
                getContext().getString(R.string.tbnResize),
                getContext().getString(R.string.magazineCoverImageSize),
                magazine.getCoverImage());

        Glide.with(getContext())
                .load(imageUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning false leaves the failure to Glide's own handling, so the image
                        // progress bar stays visible and the image view is not revealed.
                        return false;
                    }

                    // Returning true for a stale load tells Glide the resource was handled, so
                    // that cover is never drawn into a view now bound to another magazine; the
                    // final false lets Glide display it normally.
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        // The view may have been rebound to another magazine while loading
                        if (MagazineItem.this.magazine.getId() != newMagazine.getId())
                            return true;

                        imageProgressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);

                        if (listener != null) {
                            // The color is sampled only when a listener is set, and the cast
                            // expects a static bitmap drawable. The pixel is taken two in from the
                            // right and bottom edges, e.g. (198, 298) on a 200x300 cover, and
                            // passed through GraphicUtils.GetCorrectColor before being stored on
                            // the magazine.
                            Bitmap bitmap = ((GlideBitmapDrawable) resource).getBitmap();
                            Integer color = bitmap.getPixel(bitmap.getWidth() - 2, bitmap.getHeight() - 2);
                            magazine.setColor(GraphicUtils.GetCorrectColor(color));
                            listener.onMagazineColorChanged(magazine);
                        }

                        return false;
                    }
                })
                .into(imageView);

        refreshButtons();
    }


    public void setOnMagazineColorChangedListener(OnMagazineColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Hides every action view first, then shows at most one in priority order. Delete comes first
     * if the database marks the issue downloaded, then cancel plus progress for an incomplete
     * download status. Download follows if either the token or the Id2 check says the user is
     * subscribed, and subscribe last if the magazine is subscribable. Example: a status of 12 of
     * 40 articles shows the bar at 12/40 with cancel.
     */
    public void refreshButtons() {
        downloadProgressBar.setVisibility(GONE);
        buttonDownload.setVisibility(GONE);
        buttonDel.setVisibility(GONE);
        buttonSubscribe.setVisibility(GONE);
        buttonCancel.setVisibility(GONE);


        if (magazine == null)
            return;

        if (EkioskContext.getDataBaseHelper().isMagazineDonloaded(magazine.getId())) {
            buttonDel.setVisibility(VISIBLE);
            return;
        }

        DownloadStatusModel downloadStatusModel = EkioskContext.getDownloadStatus(magazine.getId());
        // A status whose downloaded count reaches the total, e.g. 40 of 40, falls through to the
        // subscription checks instead of showing progress.
        if (downloadStatusModel != null && downloadStatusModel.DownloadedArticlesCount < downloadStatusModel.TotalArticlesCount) {
            // Progress is set again after setMax because ProgressBar clamps a progress value to
            // the maximum in force when it is set.
            downloadProgressBar.setProgress(downloadStatusModel.DownloadedArticlesCount);
            downloadProgressBar.setMax(downloadStatusModel.TotalArticlesCount);
            downloadProgressBar.setVisibility(VISIBLE);
            downloadProgressBar.setProgress(downloadStatusModel.DownloadedArticlesCount);

            buttonCancel.setVisibility(VISIBLE);
            return;
        }

        boolean isUserSubscribed = RTokenManager.getInstance().isSubscribed(magazine.getPressId()) || Id2Helper.isPressSubscriber(magazine.getPressId());
        if (isUserSubscribed) {
            buttonDownload.setVisibility(VISIBLE);
        } else {
            if (magazine.isSubscribable())
                buttonSubscribe.setVisibility(VISIBLE);
        }
    }


    /**
     * Asks for confirmation in a dialog that cannot be dismissed by back or outside touch; only
     * the positive button removes anything.
     */
    private void delete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom));
        builder.setTitle("Удаление номера!")
                .setMessage("Удаление контента номера с устройства. Продолжить?")
                .setCancelable(false)
                .setPositiveButton("Удалить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Removes article content from the database and the issue's images from
                        // storage, then marks the issue not downloaded, so isMagazineDonloaded is
                        // false when the buttons below are recomputed.
                        EkioskContext.getDataBaseHelper().deleteArticlesContent(magazine.getId());
                        ContentHelper.deleteMagazineImages(magazine.getPressId(), magazine.getId());

                        EkioskContext.getDataBaseHelper().updateMagazineDownloadStatus(magazine.getId(), false);
                        // Button states are set here directly instead of through refreshButtons:
                        // download shows only if online and subscribed by token, subscribe only if
                        // online and not subscribed by token.
                        buttonDel.setVisibility(View.GONE);
                        buttonDownload.setVisibility(EkioskContext.isOnline && RTokenManager.getInstance().isSubscribed(magazine.getPressId()) && !EkioskContext.getDataBaseHelper().isMagazineDonloaded(magazine.getId()) ? View.VISIBLE : View.GONE);
                        buttonSubscribe.setVisibility(EkioskContext.isOnline && !RTokenManager.getInstance().isSubscribed(magazine.getPressId()) && !EkioskContext.getDataBaseHelper().isMagazineDonloaded(magazine.getId()) ? View.VISIBLE : View.GONE);
                    }
                })
                .setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * Online, the magazine is inserted into the database and MagazineDownloadService is started
     * with extras named pressId and magazineId. Offline, an error message is shown when the
     * context is a BaseActivity. The download button is hidden in both cases.
     */
    private void download() {

        if (EkioskContext.isOnline) {

            EkioskContext.getDataBaseHelper().insertMagazine(magazine);

            buttonDownload.setVisibility(View.GONE);
            Intent intent = new Intent(EkioskContext.getContext(), MagazineDownloadService.class)
                    .putExtra("pressId", magazine.getPressId())
                    .putExtra("magazineId", magazine.getId());
            getContext().startService(intent);

        } else {
            if (getContext() instanceof BaseActivity)
                ((BaseActivity) getContext()).showMessage(Const.ToastMessage.NoInternet, BaseActivity.MessageType.ERROR);

            buttonDownload.setVisibility(View.GONE);
        }
    }


    /**
     * Opens the subscription fragment for this magazine's press, passing 0 as its second argument;
     * nothing happens unless the context is a BaseActivity.
     */
    private void subscribe() {
        if (getContext() instanceof BaseActivity)
            ((BaseActivity) getContext()).setCurrentFragment(SubscribeFragment.newInstance(magazine.getPressId(), 0), true);
    }

    /**
     * Marks any stored status as canceled and writes it back before removing it, so a holder of
     * the same status object can see IsCanceled set. The entry is removed even when no status was
     * found.
     */
    private void cancelDownload() {
        DownloadStatusModel downloadStatusModel = EkioskContext.getDownloadStatus(magazine.getId());
        if (downloadStatusModel != null) {
            downloadStatusModel.IsCanceled = true;
            EkioskContext.setDownloadStatus(downloadStatusModel);
        }
        EkioskContext.delDownloadStatus(magazine.getId());
    }

}
