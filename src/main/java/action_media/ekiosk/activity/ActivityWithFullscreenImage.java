/*
 * Interface for hosts that show an image fullscreen or with tips.
 */
package action_media.ekiosk.activity;

import action_media.ekiosk.model.content.TippedImage;

public interface ActivityWithFullscreenImage  {
	public void displayFullscreenImage(String url);
	public void displayImageWithTips(TippedImage image);
}
