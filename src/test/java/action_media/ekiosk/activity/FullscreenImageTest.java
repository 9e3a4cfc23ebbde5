/*
 * Checks the full-screen image view and its sharing, then CachedFileProvider on its own. The first
 * test opens an article, taps an image link and waits for the loaded picture. It then shares the
 * picture from the action bar and follows the share intent back through the ContentResolver to the
 * file in the cache. The second test writes one file inside the app's cache and one outside it,
 * then asks the provider for each.
 */
package action_media.ekiosk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import action_media.ekiosk.R;
import action_media.ekiosk.User;
import action_media.ekiosk.object.CachedFileProvider;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import host.Device;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An article's image full screen and shared; the cache's files served to other apps. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenImageTest {

    @Test
    public void anImageLinkShowsTheImageFullScreenWhichIsSharedAsAContentUri() throws IOException {
        // The activity is final because the anonymous callables below read it.
        final MainActivity activity = Device.start();
        ArticlesPagerFragment pager = User.openArticle(activity, "Учёт и отчётность", "Учётная политика на 2025 год: что обновить");
        User.tapLink(User.shownPage(pager), "http://e.newsstand.example/service_tbn2/52/520303-1.png");
        final View group = pager.getView().findViewById(R.id.imageViewGroup);
        final ImageView image = group.findViewById(R.id.articleImageView);
        // Polls until the image group is shown and its loader hidden, then takes the drawable. The
        // picture served is 320 pixels wide.
        Drawable shown = Device.waitFor(new Callable<Drawable>() {
            @Override
            public Drawable call() {
                return group.isShown() && !group.findViewById(R.id.articleImageLoader).isShown() ? image.getDrawable() : null;
            }
        });
        assertEquals(320, shown.getIntrinsicWidth());

        Menu menu = activity.getActionBarMenu();
        assertEquals("Поделиться", menu.getItem(0).getTitle());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        // getNextStartedActivity gives null until an activity is started, so this waits for the
        // share to launch its chooser.
        Intent chooser = Device.waitFor(new Callable<Intent>() {
            @Override
            public Intent call() {
                return shadowOf(activity).getNextStartedActivity();
            }
        });
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, which carries the image as a content URI
        // rather than a file path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://action_media.ekiosk.object.ImageFileProvider/shared_images/image.jpg", shared.toString());
        ContentResolver resolver = activity.getContentResolver();
        // The provider itself, not only the intent, must report the JPEG type.
        assertEquals("image/jpeg", resolver.getType(shared));
        // The picture ShareTask downloaded
        assertEquals(new File(activity.getCacheDir(), "shared/image.jpg").length(), resolver.openFileDescriptor(shared, "r").getStatSize());

        // Back closes the full-screen image first and leaves the article pager on screen.
        activity.onBackPressed();
        assertEquals(View.GONE, group.getVisibility());
        assertEquals(pager, User.screen(activity));
    }

    @Test
    public void theCachedFileProviderOpensACachedFileAndRefusesAPathOutsideTheCache() throws IOException {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        File outside = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
        // The files directory may not exist yet under Robolectric, so it is created before
        // writing.
        outside.getParentFile().mkdirs();
        for (File file : new File[] {cached, outside}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each file holds its parent directory's name, so the cached file holds "cache",
                // five bytes, which is the size the provider must report.
                out.write(file.getParentFile().getName().getBytes(StandardCharsets.UTF_8));
            }
        }
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertEquals("cache".length(), resolver.openFileDescriptor(Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/note.txt"), "r").getStatSize());
        try {
            // The encoded segment decodes to a path that climbs out of the cache into the files
            // directory. The provider must refuse it with a FileNotFoundException.
            resolver.openFileDescriptor(Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/..%2Ffiles%2Fnote.txt"), "r");
            // fail throws an AssertionError, which the catch below does not take, so a file served
            // from outside the cache fails the test.
            fail("a file outside the cache was served");
        } catch (FileNotFoundException refused) {
            assertTrue(refused.getMessage().startsWith("Unsupported uri"));
        }
    }
}
