/*
 * Shows a remote image in a zoomable PhotoView, lays tappable tip markers over its points of
 * interest, and slides up a bottom panel with the tapped tip's text and pictures. show() first
 * fetches only the bitmap's original pixel size, then loadImage() loads the fit-centred drawable.
 * After the first layout, it records where the bitmap sits, adds one marker per point, and hooks
 * matrix changes so markers follow pan and zoom. Tip coordinates are in original-bitmap pixels and
 * are scaled to the displayed size each time. hide() removes markers and clears per-image state so
 * the view can be reused.
 */
package action_media.ekiosk.external.components.custom;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.MainActivity;
import action_media.ekiosk.activity.NpdFragment;
import action_media.ekiosk.model.content.ImageTip;
import action_media.ekiosk.model.content.TippedImage;
import action_media.ekiosk.util.DipUtil;
import action_media.ekiosk.util.common.BitmapSizeDecoder;
import action_media.ekiosk.util.common.LoggingListener;
import action_media.ekiosk.util.common.Size;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.StreamEncoder;
import com.bumptech.glide.load.model.stream.StreamUriLoader;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TippedImageViewGroup extends FrameLayout {

    /**
     * Side of each square tip marker in dp; converted to pixels wherever it is used, and half of
     * it centres a marker on its point.
     */
    private final static int TIP_SIZE = 30;

    /**
     * Added to a marker's current scale when it is focused, so a marker at scale 1 grows to 1.5.
     */
    private static final float TIP_ZOOM_LEVEL = 0.5f;


    /**
     * Converted to pixels once, when the class loads.
     */
    private final static int BOTTOM_TAB_HEIGHT = (int) DipUtil.convertDpToPixel(220);

    private PhotoView image;
    private ImageView imageProgress;
    private ViewGroup rootView;
    /**
     * Marker view for each tip, looked up again by the ImageTip when a tab is opened and cleared
     * in hide().
     */
    private HashMap<ImageTip, ImageView> tips = new HashMap<>();

    private View transparentOverlay;

    private ViewGroup bottomTab;
    private ScrollView bottomTabScroll;
    private LinearLayout tabItemsGroup;
    /**
     * Vertical shift applied to the image and markers while the tab is open, and reversed on
     * close; zero when the tapped marker already clears the tab.
     */
    private float moveOffset = 0;


    /**
     * Filled from the size-only request in show() before loadImage() runs, so tip math has it
     * ready.
     */
    private Size bitmapOriginalSize;
    /**
     * Intrinsic size of the drawable after fitCenter, set when the full image arrives.
     */
    private Size bitmapScaledSize;

    private GenericRequestBuilder<Uri, InputStream, BitmapFactory.Options, BitmapFactory.Options> sizeRequest;

    /**
     * Top-left of the drawn bitmap inside the PhotoView at first layout, used for the markers'
     * initial margins.
     */
    private PointF initialImagePosition;

    /**
     * Base context behind the view's context; a link click only navigates when this is a
     * MainActivity.
     */
    private Context context;
    private TippedImage tippedImage;
    /**
     * Screen size in pixels; the tab is parked at y equal to its height so it starts below the
     * visible area.
     */
    private Point displaySize = new Point();


    public TippedImageViewGroup(Context context) {
        super(context);
        init();
    }

    public TippedImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TippedImageViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public TippedImageViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Skips inflation and service lookups in the layout editor preview.
        if(isInEditMode()) return;

        final View layout = LayoutInflater.from(getContext()).inflate(R.layout.view_tipped_image, this);
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(displaySize);
        context = ((ContextWrapper) getContext()).getBaseContext();

        rootView = (ViewGroup) layout.findViewById(R.id.tippedImageRoot);

        image = (PhotoView) layout.findViewById(R.id.tippedImage);
        imageProgress = (ImageView) layout.findViewById(R.id.imageLoader);

        transparentOverlay = layout.findViewById(R.id.tippedImageOverlay);
        transparentOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomTab();
            }
        });

        bottomTabScroll = (ScrollView) layout.findViewById(R.id.bottomTabScroll);
        bottomTab = (ViewGroup) layout.findViewById(R.id.bottomTab);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomTab.getLayoutParams();
        lp.height = BOTTOM_TAB_HEIGHT;
        bottomTab.setLayoutParams(lp);
        // Starts the tab off screen; showBottomTab animates it up from here.
        bottomTab.setY(displaySize.y);

        // Builds a reusable request that streams the URI and decodes it through BitmapSizeDecoder
        // into BitmapFactory.Options, whose outWidth and outHeight show() reads as the original
        // size.
        sizeRequest = Glide.with(getContext())
                .using(new StreamUriLoader(getContext()), InputStream.class)
                .from(Uri.class)
                .as(BitmapFactory.Options.class)
                .sourceEncoder(new StreamEncoder())
                .cacheDecoder(new BitmapSizeDecoder())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(new LoggingListener<Uri, BitmapFactory.Options>());
    }

    /**
     * Order matters: the original size must be known before loadImage(), because the tip positions
     * divide by it.
     */
    public void show(final TippedImage tippedImage) {
        setVisibility(VISIBLE);
        this.tippedImage = tippedImage;

        imageProgress.setVisibility(VISIBLE);

        sizeRequest.load(Uri.parse(tippedImage.getImageUrl())).into(new SimpleTarget<BitmapFactory.Options>() {
            @Override
            public void onResourceReady(final BitmapFactory.Options resource, GlideAnimation glideAnimation) {
                bitmapOriginalSize = new Size(resource.outWidth, resource.outHeight);
                loadImage(tippedImage);
            }
        });
    }

    public void hide() {
        setVisibility(GONE);

        // Removes marker views before the map is cleared at the end, otherwise they would stay
        // attached to rootView.
        for (ImageView tip : tips.values()) rootView.removeView(tip);

        bitmapOriginalSize = null;
        bitmapScaledSize = null;

        Glide.clear(image);
        bottomTabScroll.removeAllViews();

        tippedImage = null;

        tips.clear();
    }

    private void loadImage(final TippedImage tippedImage) {
        Glide.with(getContext()).load(tippedImage.getImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        imageProgress.setVisibility(GONE);
                        Toast.makeText(getContext(), R.string.err_failed_to_load_tipped, Toast.LENGTH_SHORT).show();
                        hide();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        imageProgress.setVisibility(GONE);
                        final ViewTreeObserver treeObserver = rootView.getViewTreeObserver();


                        bitmapScaledSize = new Size(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());

                        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Runs after layout so the PhotoView's matrix reflects the
                                // fit-centred drawable; the listener removes itself so markers are
                                // added only once.
                                int[] bitmapPositions = getBitmapPositionInsideImageView(image);
                                initialImagePosition = new PointF(bitmapPositions[0], bitmapPositions[1]);

                                for (ImageTip poi : tippedImage.getPointsOfInterest()) addImageTip(poi);

                                image.setOnMatrixChangeListener(new OnMatrixChangedListener() {
                                    @Override
                                    public void onMatrixChanged(RectF rect) {
                                        calculateTipPositions(rect);
                                    }
                                });
                                treeObserver.removeOnGlobalLayoutListener(this);
                            }
                        });
                        return false;
                    }
                })
                .into(image);
    }

    /**
     * Moves each marker to its point in the current display rect, then scales all markers to the
     * current zoom so they grow and shrink with the image.
     */
    private void calculateTipPositions(RectF rect) {
        for (Map.Entry<ImageTip, ImageView> poiEntry : tips.entrySet()) {
            ImageView tip = poiEntry.getValue();
            PointF coords = getImageTipNewPosition(rect, poiEntry.getKey());
            tip.setX(coords.x);
            tip.setY(coords.y);
        }
        resizeAllTips(image.getScale());
    }

    /**
     * Initial placement uses layout margins; later moves through setX/setY change the translation
     * on top of the laid-out position.
     */
    private void addImageTip(ImageTip imageTip) {
        ImageView tip = new ImageView(getContext());

        tip.setImageResource(imageTip.getTipImage());
        tip.setOnClickListener(tipOnClickListener(imageTip));

        PointF xy = getImageTipDefaultPosition(imageTip);
        int dp = (int) DipUtil.convertDpToPixel(TIP_SIZE);
        LayoutParams tipParams = new LayoutParams(dp, dp);
        tipParams.leftMargin = Math.round(xy.x);
        tipParams.topMargin = Math.round(xy.y);

        tips.put(imageTip, tip);
        rootView.addView(tip, tipParams);
    }

    /**
     * Maps an original-pixel point to its first on-screen spot: for example, original width 1000
     * and scaled 2000 give widthScale 2, tip x 100 becomes 200, minus 45 if 30 dp converts to 90
     * px gives 155, plus a left offset of 20 gives 175.
     */
    private PointF getImageTipDefaultPosition(ImageTip imageTip) {
        float widthScale = bitmapScaledSize.getWidth() / bitmapOriginalSize.getWidth();
        float heightScale = bitmapScaledSize.getHeight() / bitmapOriginalSize.getHeight();

        float x = imageTip.getX() * widthScale;
        float y = imageTip.getY() * heightScale;

        x -= DipUtil.convertDpToPixel(TIP_SIZE) / 2f;
        y -= DipUtil.convertDpToPixel(TIP_SIZE) / 2f;

        x += initialImagePosition.x;
        y += initialImagePosition.y;

        return new PointF(x, y);
    }

    /**
     * Same mapping as the default position, but it uses the bitmap's current drawn size from the
     * image matrix and the display rect's top-left, so pan and zoom are included.
     */
    private PointF getImageTipNewPosition(RectF matrixRect, ImageTip tip) {
        int[] bitmapPositions = getBitmapPositionInsideImageView(image);

        float widthScale = bitmapPositions[2] / bitmapOriginalSize.getWidth();
        float heightScale = bitmapPositions[3] / bitmapOriginalSize.getHeight();

        float x = tip.getX() * widthScale;
        float y = tip.getY() * heightScale;

        x -= DipUtil.convertDpToPixel(TIP_SIZE) / 2f;
        y -= DipUtil.convertDpToPixel(TIP_SIZE) / 2f;

        x += matrixRect.left;
        y += matrixRect.top;

        return new PointF(x, y);
    }

    /**
     * Returns left, top, width and height of the drawn bitmap, with the bitmap assumed centred in
     * the view; all four stay zero when there is no drawable. Example: a 1000x500 drawable at
     * scale 0.5 is 500x250, so in a 600x400 view left is 50 and top is 75.
     */
    public int[] getBitmapPositionInsideImageView(ImageView imageView) {
        int[] ret = new int[4];

        if (imageView == null || imageView.getDrawable() == null)
            return ret;

        float[] f = new float[9];
        imageView.getImageMatrix().getValues(f);

        final float scaleX = f[Matrix.MSCALE_X];
        final float scaleY = f[Matrix.MSCALE_Y];

        final Drawable d = imageView.getDrawable();
        final int origW = d.getIntrinsicWidth();
        final int origH = d.getIntrinsicHeight();


        final int actW = Math.round(origW * scaleX);
        final int actH = Math.round(origH * scaleY);

        ret[2] = actW;
        ret[3] = actH;

        int imgViewW = imageView.getWidth();
        int imgViewH = imageView.getHeight();

        int top = (imgViewH - actH) / 2;
        int left = (imgViewW - actW) / 2;

        ret[0] = left;
        ret[1] = top;

        return ret;
    }

    //====== TIP CALLBACKS ========================================================================>
    private OnClickListener tipOnClickListener(final ImageTip imageTip) {
        // A tap while any tab is open only closes it; a second tap is needed to open another tip.
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBottomTabShown()) hideBottomTab();
                else showBottomTab(imageTip);
            }
        };
    }

    //====== BOTTOM TAB ===========================================================================>

    public boolean isBottomTabShown() {
        // Visibility is set to VISIBLE before the slide-up and to GONE only when the slide-down
        // ends, so this still reports shown during the close animation.
        return bottomTab.getVisibility() == VISIBLE;
    }

    /**
     * Checks only this view's own visibility and ignores ancestors.
     */
    public boolean isShown() {
        return getVisibility() == VISIBLE;
    }

    private void showBottomTab(ImageTip imageTip) {
        ImageView tip = tips.get(imageTip);

        // The offset is taken from the marker's current y, before any move; focusTip then raises
        // the overlay and puts the marker on top of it.
        calculateMoveOffset(tip);
        focusTip(tip);

        bottomTab.setVisibility(VISIBLE);
        fillTabWithTip(imageTip);
        bottomTab.bringToFront();
        // Setting a listener here replaces the one hideBottomTab left on this animator, so its
        // GONE step cannot fire at the end of the slide-up.
        bottomTab.animate().y(rootView.getHeight() - BOTTOM_TAB_HEIGHT).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        transparentOverlay.setVisibility(VISIBLE);
        transparentOverlay.setAlpha(0);
        // Replaces the listener that hides the overlay on close, for the same reason as the tab
        // animation.
        transparentOverlay.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        // The image and markers shift by the same amount so each marker stays over its point.
        image.animate().translationY(moveOffset);
        moveAllTips(moveOffset);
    }

    /**
     * Undoes showBottomTab: the image returns to translation 0, markers move back by the same
     * offset, and focused markers shrink back to the image's zoom.
     */
    public void hideBottomTab() {
        image.animate().translationY(0);

        transparentOverlay.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                transparentOverlay.setVisibility(GONE);
            }
        });

        bottomTab.animate().y(displaySize.y).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomTab.setVisibility(GONE);
            }
        });

        bottomTabScroll.removeAllViews();
        moveAllTips(-moveOffset);
        unFocusAllTips();
    }

    /**
     * Builds a fresh column for each opening; an entry that contains the fixed image-service
     * prefix is shown as a picture, any other entry as formatted text.
     */
    private void fillTabWithTip(ImageTip imageTip) {
        tabItemsGroup = new LinearLayout(getContext());
        tabItemsGroup.setOrientation(LinearLayout.VERTICAL);
        tabItemsGroup.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        for (String str : imageTip.getText()) {
            if (str.contains("http://media.example/service_tbn2/"))
                tabItemsGroup.addView(getTipImage(str));
            else tabItemsGroup.addView(getTipText(str));
        }

        bottomTabScroll.addView(tabItemsGroup);
    }

    private TextView getTipText(String text) {
        // The first item gets 16 dp of top padding and later items 4 dp, so the list starts clear
        // of the tab edge.
        int horizontalPadding = (int) DipUtil.convertDpToPixel(16);
        int bottomPadding = (int) DipUtil.convertDpToPixel(4);
        int topPadding;
        if (tabItemsGroup.getChildCount() == 0)
            topPadding = (int) DipUtil.convertDpToPixel(16);
        else topPadding = (int) DipUtil.convertDpToPixel(4);

        TextView view = new TextView(getContext());
        view.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
        view.setText(formatTextWithLinks(text));
        // Needed so the clickable span added by configureNpdSpan receives taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(Color.BLACK);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Renders the HTML, then adds an in-app link only when the raw text holds an anchor with an
     * id.
     */
    private SpannableStringBuilder formatTextWithLinks(CharSequence text) {
        Spanned spanned = Html.fromHtml(text.toString());
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spanned);
        if (text.toString().contains("<a id="))
            configureNpdSpan(stringBuilder, text);
        return stringBuilder;
    }

    private void configureNpdSpan(SpannableStringBuilder stringBuilder, CharSequence text) {
        // Only the first matching anchor gets a span; its id is passed as the link target to
        // NpdFragment together with the current article's ids.
        Pattern pattern = Pattern.compile("<a id=\"(.+?)\">(.+?)</a>");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            final String linkHref = matcher.group(1);
            // As rendered, without the markup or entities the anchor may hold
            String linkText = Html.fromHtml(matcher.group(2)).toString();

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (context instanceof MainActivity)
                        ((MainActivity) context).setCurrentFragment(
                                NpdFragment.newInstance(tippedImage.getArticle().Id, tippedImage.getArticle().Press_Id, linkHref, 0, 0, null), true
                        );
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            // The span goes on the first place where the anchor's rendered text appears in the
            // rendered string.
            int start = stringBuilder.toString().indexOf(linkText);
            stringBuilder.setSpan(clickableSpan, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The entry text itself is used as the image URL.
     */
    private ImageView getTipImage(String text) {
        int dp = (int) DipUtil.convertDpToPixel(8);
        ImageView imageView = new ImageView(getContext());
        imageView.setPadding(0, dp, 0, dp);
        imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Glide.with(getContext()).load(text).into(imageView);
        return imageView;
    }

    /**
     * Worked example: view height 1000, tab 660, marker 90, marker y 300 gives a margin of -50;
     * with display height 1080 and root height 1000 the offset is -50 - 80 = -130, so the content
     * moves up by 130.
     */
    private void calculateMoveOffset(ImageView tip) {
        moveOffset = 0;

        float tipYPos = tip.getY();
        float tipBottomMargin = getHeight() - BOTTOM_TAB_HEIGHT - tip.getHeight() - tipYPos;

        if (tipBottomMargin < 0)
            moveOffset = tipBottomMargin - (displaySize.y - rootView.getHeight());
    }

    private void focusTip(ImageView tip) {
        unFocusAllTips();
        transparentOverlay.bringToFront();
        // scaleXBy adds to the current scale, so the focused marker grows relative to the zoom it
        // already has.
        tip.animate().scaleXBy(TIP_ZOOM_LEVEL).scaleYBy(TIP_ZOOM_LEVEL);
        tip.bringToFront();
    }

    private void unFocusAllTips() {
        for (ImageView tip : tips.values()) {
            // Returns markers to the image's zoom, the same value resizeAllTips applies.
            tip.animate().scaleX(image.getScale()).scaleY(image.getScale());
        }
    }

    private void resizeAllTips(float scale) {
        for (ImageView tip : tips.values()) {
            tip.setScaleY(scale);
            tip.setScaleX(scale);
        }
    }

    private void moveAllTips(float offset) {
        for (ImageView tip : tips.values()) {
            // Relative moves, so the show and hide calls with opposite offsets cancel out.
            tip.animate().translationYBy(offset);
        }
    }
}
