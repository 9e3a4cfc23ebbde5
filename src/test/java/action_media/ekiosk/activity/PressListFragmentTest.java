/*
 * Checks the first screen's magazine titles. With one subscription, the subscribed section comes
 * before the full catalogue, and each is grouped under headers and sub-headers. A case-insensitive
 * search by name narrows both sections. The sections helper rebuilds the list as text: it compares
 * PressListAdapter's header and sub-header ids row by row and binds fresh header, sub-header and
 * row holders for each.
 */
package action_media.ekiosk.activity;

import static org.junit.Assert.assertEquals;

import action_media.ekiosk.R;
import action_media.ekiosk.Subscriber;
import action_media.ekiosk.User;
import action_media.ekiosk.adapter.presslist.PressHeaderViewHolder;
import action_media.ekiosk.adapter.presslist.PressListAdapter;
import action_media.ekiosk.adapter.presslist.PressSubHeaderViewHolder;
import action_media.ekiosk.object.EkioskContext;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Device;
import replacement.ReplacementServer;

/** The magazine titles, the first screen: subscribed ones first, then each catalogue, and the search by name. */
@RunWith(RobolectricTestRunner.class)
public class PressListFragmentTest {

    @After
    public void signOut() {
        // EkioskContext outlives the test's app, so its login is cleared after the test.
        EkioskContext.logOut();
    }

    @Test
    public void subscribedTitlesComeFirstThenEachCatalogueAndTheSearchFiltersByName() {
        ReplacementServer.start();
        // With this subscription, one title appears under the first header, ahead of the
        // catalogue.
        Subscriber.subscribe(320, false);
        MainActivity activity = Device.start();
        RecyclerView titles = activity.findViewById(R.id.pressListRecycler);
        assertEquals("[Мои журналы] [Право и кадры] Кадровый практикум | [Все журналы] [Бухгалтерия и финансы] Учёт и отчётность | "
                + "Финансовый вестник | [Образование] Школьный методист | [Право и кадры] Юридический обзор | ", sections(titles));

        // Mixed case still matches, and only title names are searched. For "кАДР", the sub-header
        // name that holds the same letters brings no other titles.
        User.search(activity, "кАДР");
        assertEquals("[Мои журналы] [Право и кадры] Кадровый практикум | ", sections(titles));
        User.search(activity, "ВЕСТ");
        assertEquals("[Все журналы] [Бухгалтерия и финансы] Финансовый вестник | ", sections(titles));
    }

    /** The rows with the headers and sub-headers that the list's sticky-header decoration draws above them. */
    private static String sections(RecyclerView titles) {
        PressListAdapter adapter = (PressListAdapter) titles.getAdapter();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A header is written at the first row and at each row whose header id differs from
            // the row before.
            boolean newHeader = i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1);
            if (newHeader) {
                PressHeaderViewHolder header = adapter.onCreateHeaderHolder(titles);
                adapter.onBindHeaderHolder(header, i);
                // User.texts ends each text with " | ", so removing that leaves the bare name
                // inside the brackets.
                out.append("[").append(User.texts(header.itemView).replace(" | ", "")).append("] ");
            }
            // A new header always writes its sub-header too. At row 0 the short-circuit keeps the
            // sub-header id from being asked for row -1. "Финансовый вестник" shares both ids with
            // the row before it, so only its own text is added.
            if (newHeader || adapter.getSubHeaderId(i) != adapter.getSubHeaderId(i - 1)) {
                PressSubHeaderViewHolder subHeader = adapter.onCreateSubHeaderHolder(titles);
                adapter.onBindSubHeaderHolder(subHeader, i);
                out.append("[").append(User.texts(subHeader.itemView).replace(" | ", "")).append("] ");
            }
            RecyclerView.ViewHolder row = adapter.createViewHolder(titles, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            out.append(User.texts(row.itemView));
        }
        return out.toString();
    }
}
