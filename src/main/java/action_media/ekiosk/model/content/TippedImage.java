/*
 * Parses a tippedimage XML fragment into an image URL, a caption and a list of ImageTip markers,
 * and keeps the ArticleView it belongs to. fromXml walks pull-parser events and hands each tip
 * element to readImageTip, which reads position and marker style from attributes and turns the
 * tip's children into text entries. The recursive getHtmlText and surroundWithTag rebuild child
 * markup as HTML strings. Each helper must leave the parser on the end tag of the element it
 * consumed.
 */
package action_media.ekiosk.model.content;

import action_media.ekiosk.R;
import action_media.ekiosk.util.common.TextUtils;
import action_media.ekiosk.view.ArticleView;

import android.graphics.PointF;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TippedImage {
    private String imageUrl;
    private List<ImageTip> pointsOfInterest = new ArrayList<>();
    private String caption;
    private ArticleView article;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<ImageTip> getPointsOfInterest() {
        return pointsOfInterest;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * The root must be a tippedimage element, or require throws XmlPullParserException. After
     * that, start tags named img, tip and caption are handled and all others are skipped until the
     * document ends.
     */
    public static TippedImage fromXml(String imageXml, ArticleView article) throws IOException, XmlPullParserException {
        TippedImage tippedImage = new TippedImage();
        tippedImage.setArticle(article);
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(imageXml));
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "tippedimage");

        while (parser.next() != XmlPullParser.END_DOCUMENT){
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()){
                case "img":
                    tippedImage.setImageUrl("http://images.press.example/service_tbn2/" + parser.getAttributeValue(null, "imgid"));
                    parser.next();
                    break;
                case "tip":
                    // readImageTip consumes the whole tip element, so the img and text children
                    // inside it never reach this switch.
                    tippedImage.getPointsOfInterest().add(readImageTip(parser));
                    break;
                case "caption":
                    // The text is the event after the start tag.
                    parser.next();
                    tippedImage.setCaption(parser.getText());
                    break;
            }
        }
        return tippedImage;
    }

    /**
     * Expects the parser on a tip start tag. Attributes are read before the parser moves, since
     * they are only available there. tiptitle becomes bold HTML, text is kept as rebuilt HTML, and
     * img adds its URL, all in document order.
     */
    private static ImageTip readImageTip(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, null, "tip");
            ImageTip imageTip = new ImageTip();
            imageTip.setTipLocation(readTipOffset(parser));
            imageTip.setTipImage(readTipImage(parser));
            // Each child handler stops on its own end tag, so the END_TAG seen here is the one
            // closing tip.
            while(parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName() != null && parser.getName().equals("tiptitle")) {
                    String head = getHtmlText(parser);
                    if (!TextUtils.isEmpty(head)){
                        // The rebuilt title keeps its own wrapper, so the result looks like
                        // <b><tiptitle>Intro</tiptitle></b>.
                        imageTip.addToText(surroundWithTag("b", head, null));
                    }
                }

                if (parser.getName() != null && parser.getName().equals("text")) {
                    String text = getHtmlText(parser);
                   imageTip.addToText(text);
                }
                if (parser.getName() != null && parser.getName().equals("img")) {
                    imageTip.addToText("http://images.press.example/service_tbn2/" + parser.getAttributeValue(null, "imgid"));
                    // nextTag moves to the img end tag, so the loop's next call continues after
                    // the element.
                    parser.nextTag();
                }
            }

            return imageTip;

    }

    /**
     * Appends trimmed text and recursively rebuilt children until the matching end tag, where
     * getName again returns this element's name. For example, <text>Hello <i>there</i></text>
     * yields <text>Hello<i>there</i></text>, because trimming drops the space before the child.
     */
    private static String getHtmlText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder html = new StringBuilder();
        // Attributes are read now because they are unavailable once the parser leaves the start
        // tag.
        HashMap<String, String> tagAttrs = getNotableArguments(parser);
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                html.append(parser.getText().trim());
            }
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                html.append(getHtmlText(parser));
            }
        }

        return surroundWithTag(parser.getName(), html.toString(), tagAttrs);
    }

    private static String surroundWithTag(String tag, String text, HashMap<String, String> attributes){
        StringBuilder tagBuilder = new StringBuilder();
        tagBuilder.append("<").append(tag);
        if (attributes != null && !attributes.isEmpty())
            for (Map.Entry<String, String> stringStringEntry : attributes.entrySet()) {
                tagBuilder.append(buildAttribute(stringStringEntry.getKey(), stringStringEntry.getValue()));
            }
        tagBuilder.append(">");
        tagBuilder.append(text);
        tagBuilder.append("</").append(tag).append(">");
        return tagBuilder.toString();
    }

    /**
     * Only the id attribute of a elements is kept; every other attribute is dropped from the
     * rebuilt HTML.
     */
    private static HashMap<String, String> getNotableArguments(XmlPullParser parser){
        HashMap<String, String> map = new HashMap<>();
        if (parser.getAttributeValue(null, "id") != null && parser.getName().equals("a")) {
            map.put("id", parser.getAttributeValue(null, "id"));
        }
        return map;
    }

    private static String buildAttribute(String key, String value){
        return " " + key + "=\"" + value + "\"";
    }

    /**
     * color="right" selects tip_right, any other non-empty color selects tip_wrong, and a missing
     * or empty color selects tip_default.
     */
    private static int readTipImage(XmlPullParser parser) {
        int tipDrawable = R.drawable.tip_default;
        String color = parser.getAttributeValue(null, "color");
        if (!TextUtils.isEmpty(color)){
            tipDrawable = color.equals("right")?R.drawable.tip_right:R.drawable.tip_wrong;
        }
        return tipDrawable;
    }

    /**
     * A missing left or top leaves that coordinate at 0. A non-integer value makes parseInt throw
     * NumberFormatException.
     */
    private static PointF readTipOffset(XmlPullParser parser){
        PointF tipLoc = new PointF();
        String horizontalOffset = parser.getAttributeValue(null, "left");
        if (horizontalOffset != null){
            tipLoc.x = Integer.parseInt(horizontalOffset);
        }
        String verticalOffset = parser.getAttributeValue(null, "top");
        if (verticalOffset != null){
            tipLoc.y = Integer.parseInt(verticalOffset);
        }
        return tipLoc;
    }

    @Override
    public String toString() {
        return "TippedImage{" +
                "imageUrl='" + imageUrl + '\'' +
                ", pointsOfInterest=" + pointsOfInterest +
                ", caption='" + caption + '\'' +
                '}';
    }

    public ArticleView getArticle() {
        return article;
    }

    public void setArticle(ArticleView article) {
        this.article = article;
    }
}
