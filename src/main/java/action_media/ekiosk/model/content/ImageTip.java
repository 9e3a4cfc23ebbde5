/*
 * One point of interest on an image: a location, an ordered list of text entries and a drawable
 * resource id for its marker. TippedImage.readImageTip fills it and adds HTML fragments and image
 * URLs to the same list in document order.
 */
package action_media.ekiosk.model.content;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class ImageTip {
    private PointF tipLocation;
    private List<String> text = new ArrayList<>();
    private int tipImage;

    public ImageTip() {
    }

    public List<String> getText() {
        return text;
    }

    public void addToText(String text) {
        this.text.add(text);
    }

    /**
     * setTipLocation must be called first, because getX and getY dereference tipLocation.
     */
    public float getX() {
        return tipLocation.x;
    }

    public float getY() {
        return tipLocation.y;
    }

    @Override
    public String toString() {
        return "ImageTip{" +
                "tipLocation=" + tipLocation +
                ", text='" + text + '\'' +
                '}';
    }

    public void setTipLocation(PointF tipLocation) {
        this.tipLocation = tipLocation;
    }

    public void setTipImage(int tipImage) {
        this.tipImage = tipImage;
    }

    public int getTipImage() {
        return tipImage;
    }
}
