/*
 * Parses a TOC XML string into a flat list of headings and builds a display label for each
 * heading. listFromXml walks the document and hands every heading start tag to fromXml. fromXml
 * reads the type, numbering, anchor and struct id attributes plus the element text.
 * getFormattedName then combines these according to the heading type.
 */
package action_media.ekiosk.model.npd;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NpdListNode {

    private NpdListNodeType type;
    private String specialNumbering;
    private String anchor;
    private int structId;
    private String title;

    public NpdListNodeType getType() {
        return type;
    }

    /**
     * type must not be null, because a switch on a null enum throws NullPointerException. SECTION
     * with numbering "II" and title "Общие" gives "Раздел II. Общие"; ARTICLE ignores the title,
     * and ROOT and PART return null.
     */
    public String getFormattedName() {
        switch (type) {
            case SECTION:
                return "Раздел " + specialNumbering + ". " + title;
            case CHAPTER:
                return "Глава " + specialNumbering + ". " + title;
            case ARTICLE:
                return "Статья " + specialNumbering;
            case UNTYPED:
                return title;
            default:
                return null;
        }
    }

    public String getAnchor() {
        return anchor;
    }

    public int getStructId() {
        return structId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(NpdListNodeType type) {
        this.type = type;
    }


    public String getSpecialNumbering() {
        return specialNumbering;
    }

    public void setSpecialNumbering(String specialNumbering) {
        this.specialNumbering = specialNumbering;
    }


    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setStructId(int structId) {
        this.structId = structId;
    }


    /**
     * Expects the parser on a heading start tag; a missing or non-numeric structId throws
     * NumberFormatException, and nextText leaves the parser on the matching end tag.
     */
    public static NpdListNode fromXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        NpdListNode node = new NpdListNode();

        // An unrecognized type attribute yields a null type.
        node.setType(NpdListNodeType.fromString(parser.getAttributeValue(null, "type")));
        node.setSpecialNumbering(parser.getAttributeValue(null, "specialNumbering"));
        node.setAnchor(parser.getAttributeValue(null, "anchor"));
        node.setStructId(Integer.parseInt(parser.getAttributeValue(null, "structId")));
        node.setTitle(parser.nextText());

        return node;
    }

    public static List<NpdListNode> listFromXml(String xml) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        // The root element must be TOC; otherwise require throws XmlPullParserException.
        parser.require(XmlPullParser.START_TAG, null, "TOC");
        List<NpdListNode> nodes = new ArrayList<>();

        // Tags are matched at any depth, so headings are collected as one flat list in document
        // order.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            switch (name) {
                case "totalElements":
                    // Replaces the list with one presized to the declared count, for example
                    // capacity 120; headings read before this tag are discarded.
                    nodes = new ArrayList<>(Integer.parseInt(parser.nextText()));
                    break;
                case "heading":
                    nodes.add(NpdListNode.fromXml(parser));
                    break;
            }
        }

        return nodes;
    }
}
