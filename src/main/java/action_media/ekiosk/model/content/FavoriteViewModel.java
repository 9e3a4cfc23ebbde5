/*
 * Pairs an Android View with a FavoriteView; it has no behavior.
 */
package action_media.ekiosk.model.content;

import action_media.ekiosk.view.FavoriteView;

import android.view.View;

public class FavoriteViewModel
{
    public View view;
    public FavoriteView favoriteView;
}
