/*
 * Keeps the favorite articles as an in-memory map keyed by article id and mirrored in the
 * database. The enum singleton loads all favorites from the database on first use. addToFavorites
 * builds a row from the stored article and its magazine and writes it to both the database and the
 * map, while removeFromFavorites deletes by the row's own Id. isFavorite and getFavorites read
 * only the map, so they reflect changes made through this class.
 */
package action_media.ekiosk.model.core;

import action_media.ekiosk.helper.PressHelper;
import action_media.ekiosk.model.content.DataModel;
import action_media.ekiosk.object.EkioskContext;
import action_media.ekiosk.view.ArticleView;
import action_media.ekiosk.view.FavoriteView;
import action_media.ekiosk.view.MagazineView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public enum  FavoritesManager {
    INSTANCE;

    public static FavoritesManager getInstance() {
        return INSTANCE;
    }

    /**
     * The key is the article id; the FavoriteView's Id is a separate row number, used for deletion
     * and ordering.
     */
    private HashMap<Integer, FavoriteView> favorites;

    private FavoritesManager() {
        favorites = EkioskContext.getDataBaseHelper().selectFavoritesToHashMap(true);
        // Falls back to an empty map so that later lookups need no null checks.
        if (favorites == null) { favorites = new HashMap<Integer, FavoriteView> (); }
    }

    public boolean isFavorite(int articleId) {
        return favorites.containsKey(articleId);
    }

    public List<FavoriteView> getFavorites() {
        // Returns a new list, so callers can change it without touching the map; it is sorted
        // ascending by row Id, and rows added here get increasing ids.
        List<FavoriteView> favoritesList = new ArrayList<> (favorites.values());
        Collections.sort(favoritesList, new Comparator<FavoriteView>() {
            @Override
            public int compare(FavoriteView o1, FavoriteView o2) {
                return o1.Id - o2.Id;
            }
        });
        return favoritesList;
    }

    public void addToFavorites(int articleId) {
        // Adding an existing favorite does nothing, so no duplicate rows are written.
        if (isFavorite(articleId)) {
            return;
        }
        DataModel<ArticleView> articleModel = EkioskContext.getDataBaseHelper().selectArticle(articleId);
        DataModel<MagazineView> magazineModel;
        // Stays 0 when no profile is loaded.
        Integer bitrix_id = 0;
        if (EkioskContext.getId2ProfileModel() != null && EkioskContext.getId2ProfileModel().Data != null) {
            bitrix_id = EkioskContext.getId2ProfileModel().Data.Id;
        }
        // Nothing is added unless both the article and its magazine are found in the local
        // database.
        if (articleModel != null && articleModel.Results != null) {
            magazineModel = EkioskContext.getDataBaseHelper().selectMagazine(articleModel.Results.get(0).Magazine_Id);
            if (magazineModel != null && magazineModel.Results != null) {
                FavoriteView newFavorite = new FavoriteView();
                newFavorite.Bitrix_Id = bitrix_id;
                // The new row id is one above the current database maximum, e.g. 7 when the
                // highest is 6.
                newFavorite.Id = EkioskContext.getDataBaseHelper().getMaxFavoriteId() + 1;
                newFavorite.Article_Id = articleId;
                newFavorite.SortIndex = 1;
                newFavorite.Article_Title = articleModel.Results.get(0).Title;
                newFavorite.Article_Description = articleModel.Results.get(0).Annotation;
                newFavorite.Press_Id = articleModel.Results.get(0).Press_Id;
                newFavorite.Press_Name = PressHelper.INSTANCE.getPressById(articleModel.Results.get(0).Press_Id).getName();
                newFavorite.Magazine_Id = articleModel.Results.get(0).Magazine_Id;
                newFavorite.Magazine_Number = magazineModel.Results.get(0).getNumber();
                newFavorite.Magazine_Date = magazineModel.Results.get(0).getDate();
                newFavorite.Magazine_MonthFrom = magazineModel.Results.get(0).getMonthFrom();
                newFavorite.Magazine_MonthTo = magazineModel.Results.get(0).getMonthTo();
                // The map is updated only after insertFavorite returns.
                EkioskContext.getDataBaseHelper().insertFavorite(newFavorite);
                favorites.put(articleId, newFavorite);
            }
        }
    }

    public void removeFromFavorites(int articleId) {
        // Removing an article that is not a favorite does nothing.
        if (!isFavorite(articleId)) {
            return;
        }
        EkioskContext.getDataBaseHelper().deleteFavorite(favorites.get(articleId).Id);
        favorites.remove(articleId);
    }

}
