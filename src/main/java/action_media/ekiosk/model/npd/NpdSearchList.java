/*
 * Loads search results for one query in pages of 50. Both a refresh and paging run performSearch
 * for nextPage. performSearch sends a SearchSoap request, drops any results already held from that
 * page onwards, and appends the itemfound entries parsed from the response. Results are kept only
 * in memory.
 */
package action_media.ekiosk.model.npd;

import action_media.ekiosk.model.updatable.PageableModel;
import action_media.ekiosk.object.Const;
import action_media.ekiosk.util.common.SearchSoap;
import action_media.ekiosk.util.logging.Log;

import android.os.AsyncTask;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NpdSearchList extends PageableModel<NpdSearchResult> {

    /**
     * The offset arithmetic in hasMore and performSearch assumes each full page holds exactly this
     * many results.
     */
    private static final int PAGE_SIZE = 50;
    private List<NpdSearchResult> searchResults = new ArrayList<>();
    private String searchQuery;
    /**
     * Pages are numbered from 1, so page 1 trims from index 0.
     */
    private int nextPage = 1;

    public NpdSearchList(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    @Override
    public List<NpdSearchResult> getItems() {
        return searchResults;
    }

    /**
     * True only when the last loaded page came back full; for example, nextPage 2 with 100 results
     * gives true, and with 73 results gives false.
     */
    @Override
    public boolean hasMore() {
        return searchResults.size() >= (nextPage * PAGE_SIZE);
    }

    /**
     * Paging records the requested page, then runs the same path as a refresh.
     */
    @Override
    protected Const.ToastMessage performPaging(AsyncTask<Void, Void, Const.ToastMessage> task, int currentPage) {
        nextPage = currentPage;
        return performUpdate();
    }

    /**
     * Reports two hours, 7,200,000 ms, as the update period.
     */
    @Override
    protected long getUpdatePeriod() {
        return TimeUnit.HOURS.toMillis(2);
    }

    @Override
    protected Const.ToastMessage performUpdate() {
        return performSearch();
    }

    private Const.ToastMessage performSearch() {
        Log.d("Executing search soap request." +
                "\nQuery: " + searchQuery +
                "\nPage: " + nextPage);

        SearchSoap.SearchSoapResponse soapResponse = SearchSoap.searchRequest(new SearchSoap.SearchSoapRequest(searchQuery, nextPage));

        // On a failed request the held results stay unchanged.
        if (!soapResponse.isSuccessfull()) {
            return Const.ToastMessage.AppError;
        }

        // For nextPage 3 with 130 results, the trim clears indices 100 to 129; the start index
        // must not exceed the current size, or subList throws IndexOutOfBoundsException.
        try {
            // A refresh loads the current page again, so its earlier copy is dropped first.
            searchResults.subList((nextPage - 1) * PAGE_SIZE, searchResults.size()).clear();
            parseXml(soapResponse.getResponseString());
            return null;
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
            return Const.ToastMessage.AppError;
        }
    }

    /**
     * Every itemfound element anywhere in the response is parsed, and appended when it names a
     * document.
     */
    private void parseXml(String xmlString) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(new StringReader(xmlString));
        // Moves to the root element before the scan starts.
        parser.nextTag();

        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name != null && name.equals("itemfound")) {
                // fromXml gives null for an item without a document, which no row can open.
                NpdSearchResult result = NpdSearchResult.fromXml(parser);
                if (result != null) {
                    searchResults.add(result);
                }
            }
        }
    }

    /**
     * The query text serves as the identifier, so lists for the same query report the same one.
     */
    @Override
    protected String getUniqueIdentifier() {
        return searchQuery;
    }

    /**
     * Nothing is restored or saved, so results live only in this object.
     */
    @Override
    protected void restoreElements() {

    }

    @Override
    protected void saveElements() {

    }
}
