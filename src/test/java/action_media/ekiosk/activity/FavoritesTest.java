/*
 * Drives the app under Robolectric to check one article's favourite state from three places: the
 * star on its row in the issue, the action-bar star in the article pager, and the star on its row
 * in the favourites list opened from the drawer. Each test acts through the User helpers, then
 * checks both FavoritesManager's in-memory state and the favourites stored in the database.
 * FavoritesManager is a singleton, so the @After method empties it before the next test.
 */
package action_media.ekiosk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import action_media.ekiosk.R;
import action_media.ekiosk.User;
import action_media.ekiosk.model.core.FavoritesManager;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.view.FavoriteView;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import host.Device;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Favourite articles of "Учёт и отчётность": starred in the issue, the article and the list. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    private static final String PRESS = "Учёт и отчётность";
    private static final String TITLE = "Учётная политика на 2025 год: что обновить";

    private MainActivity activity;

    /** The favourites live in a singleton, which outlives this test's app. */
    @After
    public void forget() {
        // Each favourite is removed by its article id, so the next test's isFavorite checks and
        // favourite counts start from nothing.
        for (FavoriteView favorite : FavoritesManager.getInstance().getFavorites()) {
            FavoritesManager.getInstance().removeFromFavorites(favorite.Article_Id);
        }
    }

    @Test
    public void theStarsAddAndRemoveAndTheListFromTheDrawerOpensTheArticle() {
        activity = Device.start();
        ImageView rowStar = User.articleRow(activity, PRESS, TITLE).findViewById(R.id.articleFavoriteButton);
        // The contents are stored as they come
        Device.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EkioskContext.getDataBaseHelper().selectArticle(520303).Results != null;
            }
        });
        // The first tap stars the article and switches the row's image to the star drawable. The
        // second tap unstars it, so the article is not a favourite when the pager opens.
        rowStar.performClick();
        assertTrue(FavoritesManager.getInstance().isFavorite(520303));
        assertEquals(R.drawable.star, shadowOf(rowStar.getDrawable()).getCreatedFromResId());
        rowStar.performClick();
        assertFalse(FavoritesManager.getInstance().isFavorite(520303));

        ((View) rowStar.getParent().getParent()).performClick();
        User.waitForScreen(activity, ArticlesPagerFragment.class);
        tapActionBarStar();
        assertTrue(FavoritesManager.getInstance().isFavorite(520303));
        // The action-bar star also writes to the database, which now holds exactly one favourite.
        assertEquals(1, EkioskContext.getDataBaseHelper().selectFavoritesToHashMap(true).size());

        RecyclerView list = openFavorites();
        // User.texts joins every text in the list with " | ", so the single row reads press,
        // issue, title and lead, in that order.
        assertEquals("Учёт и отчётность | №3, Март 2025 | " + TITLE + " | Изменения, которые стоит отразить в учётной политике. | ", User.texts(list));
        ImageView listStar = list.getChildAt(0).findViewById(R.id.favoriteArticleImage);
        // Tapping the list's star unstars the article but keeps its row, which now shows the
        // delete-star image. A second tap stars it again.
        listStar.performClick();
        assertFalse(FavoritesManager.getInstance().isFavorite(520303));
        assertEquals(R.mipmap.ic_star_del, shadowOf(listStar.getDrawable()).getCreatedFromResId());
        listStar.performClick();
        assertTrue(FavoritesManager.getInstance().isFavorite(520303));

        User.tapRow(list, TITLE);
        ArticlesPagerFragment pager = User.waitForScreen(activity, ArticlesPagerFragment.class);
        assertEquals(520303, pager.articleId);
        tapActionBarStar();
        assertFalse(FavoritesManager.getInstance().isFavorite(520303));
        // Once the last favourite is gone, the database query gives null rather than an empty map.
        assertNull(EkioskContext.getDataBaseHelper().selectFavoritesToHashMap(true));
    }

    /** A paid article, starred in the issue, has no content stored: offline the list cannot open it. */
    @Test
    public void offlineAFavouriteWithoutStoredContentSaysSo() {
        activity = Device.start();
        User.articleRow(activity, PRESS, "Премии к 8 Марта: налоги и взносы").findViewById(R.id.articleFavoriteButton).performClick();
        // The app goes offline only after the star was tapped, so the favourite exists but its
        // paid content was never stored.
        User.setOnline(false);
        RecyclerView list = openFavorites();
        try {
            User.tapRow(list, "Премии к 8 Марта: налоги и взносы");
            User.waitForMessage(Const.ToastMessage.NoContent.getText());
            assertTrue(User.screen(activity) instanceof FavoriteFragment);
        } finally {
            // The flag is set back directly so that a failed assertion cannot leave later tests
            // offline.
            EkioskContext.isOnline = true;
        }
    }

    /** A push opens an article of an issue not stored: the article is, its issue is not, so the star adds nothing. */
    @Test
    public void anArticleWhoseIssueIsNotStoredIsNotAdded() {
        // The first start prepares the app. A second activity is then built from a push-style
        // intent naming press 52 and the article.
        Device.start();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("action", "magazine_article")
                .putExtra("press-id", 52).putExtra("article-id", 520303)).setup().get();
        User.shownPage(User.waitForScreen(activity, ArticlesPagerFragment.class));
        // The article itself was fetched and stored even though its issue was not.
        assertEquals(TITLE, EkioskContext.getDataBaseHelper().selectArticle(520303).Results.get(0).Title);
        tapActionBarStar();
        assertFalse(FavoritesManager.getInstance().isFavorite(520303));
        assertNull(EkioskContext.getDataBaseHelper().selectFavoritesToHashMap(true));
    }

    private void tapActionBarStar() {
        // Waits for an action-bar menu of exactly one item titled "add to favourites". That same
        // item also removes an article already starred, so the title does not change with the
        // state.
        Menu menu = Device.waitFor(new Callable<Menu>() {
            @Override
            public Menu call() {
                Menu menu = activity.getActionBarMenu();
                return menu != null && menu.size() == 1 && "Добавить в избранное".equals(menu.getItem(0).getTitle()) ? menu : null;
            }
        });
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
    }

    private RecyclerView openFavorites() {
        User.openDrawerItem(activity, R.string.title_favorites);
        return waitForList();
    }

    private RecyclerView waitForList() {
        User.waitForScreen(activity, FavoriteFragment.class);
        // Returns only once the recycler has a laid-out row, so callers can read child 0 at once.
        return Device.waitFor(new Callable<RecyclerView>() {
            @Override
            public RecyclerView call() {
                RecyclerView list = activity.findViewById(R.id.favorites_recycler);
                return list.getChildCount() > 0 ? list : null;
            }
        });
    }
}
