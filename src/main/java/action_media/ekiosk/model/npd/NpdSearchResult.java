/*
 * Turns one "itemfound" element read from an XML pull parser into a search result holding a
 * document id, snippet markup, a caption and a title. fromXml walks the element's children, and
 * each helper consumes its child up to and including that child's end tag, so the loop's next
 * END_TAG is the closing "itemfound". Snippet content is rebuilt as tag-wrapped text by recursion.
 * A result without a usable document id is dropped by returning null.
 */
package action_media.ekiosk.model.npd;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NpdSearchResult {
    private long documentId;
    private String docSnippet;
    private String snippetCaption;
    private String snippetTitle;

    /**
     * The parser must sit on the "itemfound" start tag, or require throws XmlPullParserException.
     * nextToken also reports comments and whitespace, and the continue passes over them.
     */
    public static NpdSearchResult fromXml(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "itemfound");
        NpdSearchResult res = new NpdSearchResult();
        while (parser.nextToken() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("snippet")) {
                res.setDocSnippet(getHtmlText(parser));
            } else if (name != null && name.equals("docId")) {
                // docId must hold digits; anything else counts as no docId.
                String docId = readText(parser);
                // "1234" gives 1234, while "12a" or "" gives 0. A digit run too long for a long
                // still reaches parseLong, which throws NumberFormatException.
                res.setDocumentId(docId.matches("\\d+") ? Long.parseLong(docId) : 0);
            } else if (name != null && name.equals("artname")) {
                res.setSnippetCaption(readText(parser));
            } else if (name != null && name.equals("attributesRow")) {
                res.setSnippetTitle(readText(parser));
            } else {
                // An unknown child is consumed together with its nested elements, so their end
                // tags cannot stop the loop early.
                skip(parser);
            }
        }
        // Callers get null whenever docId was absent, non-numeric or literally 0.
        return res.getDocumentId() == 0 ? null : res;
    }

    /**
     * Counts depth until the end tag matching the current start tag. For <a><b/></a>, depth goes
     * 1, 2, 1, 0 and the call returns on </a>.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * An element with no text, such as <docId/>, yields "" and leaves the parser on its end tag.
     * Otherwise nextTag moves past the text, which is expected to be followed by the element's end
     * tag.
     */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Recurses into nested elements and wraps each one's text in its own tag name, without
     * attributes. For <snippet>a <b>x</b> c</snippet> the result is "<snippet>a <b>x </b> c
     * </snippet>".
     */
    private static String getHtmlText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder builder = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                // Runs of white space become one space, so words on either side of an inner tag
                // stay apart.
                builder.append(parser.getText().replaceAll("\\s+", " "));
            }
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                builder.append(getHtmlText(parser));
            }
        }
        return surroundWithTag(parser.getName(), builder.toString());
    }

    /**
     * A space always goes before the closing tag, so "x" under "b" becomes "<b>x </b>".
     */
    private static String surroundWithTag(String tag, String text) {
        return "<" + tag + ">" + text + " </" + tag + ">";
    }

    public long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    public String getDocSnippet() {
        return docSnippet;
    }

    public void setDocSnippet(String docSnippet) {
        this.docSnippet = docSnippet;
    }

    public String getSnippetCaption() {
        return snippetCaption;
    }

    public void setSnippetCaption(String snippetCaption) {
        this.snippetCaption = snippetCaption;
    }

    public String getSnippetTitle() {
        return snippetTitle;
    }

    public void setSnippetTitle(String snippetTitle) {
        this.snippetTitle = snippetTitle;
    }
}
