/*
 * Shows a flat list of nodes in which only articles and untyped entries are rows, while sections
 * and chapters appear only as sticky headers and sub-headers. The constructor stores the full list
 * and fills the visible list from it, and applySearch rebuilds the visible list from that same
 * full list by matching text. Each header id and header binding comes from getLastType, which
 * scans the full list backwards from the row's node. A row's header is the nearest preceding
 * section, or chapter when there is no section, and its sub-header is the nearest preceding
 * chapter only when a section exists. Item clicks pass the bound node to the NodeClickListener.
 */
package action_media.ekiosk.adapter.npd;

import action_media.ekiosk.R;
import action_media.ekiosk.external.components.stickyheader.DoubleHeaderAdapter;
import action_media.ekiosk.model.npd.NpdListNode;
import action_media.ekiosk.model.npd.NpdListNodeType;
import action_media.ekiosk.util.common.TextUtils;

import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NpdNodeListAdapter extends RecyclerView.Adapter<NpdNodeListAdapter.NpdNodeViewHolder> implements DoubleHeaderAdapter<NpdNodeListAdapter.NpdSectionViewHolder, NpdNodeListAdapter.NpdChapterViewHolder> {

    private NodeClickListener clickListener;
    /**
     * The constructor replaces this with the caller's list. Header lookups read it, so it must
     * keep SECTION and CHAPTER nodes in order, ahead of their articles.
     */
    private List<NpdListNode> fullNodeList = new ArrayList<>();
    /**
     * Visible rows; RecyclerView positions index into this list, not into fullNodeList.
     */
    private List<NpdListNode> nodeList = new ArrayList<>();

    public NpdNodeListAdapter(List<NpdListNode> nodeList, NodeClickListener listener) {
        this.clickListener = listener;
        this.fullNodeList = nodeList;
        showAllRows();
    }

    /**
     * Clears first so repeated calls never duplicate rows; SECTION and CHAPTER nodes are left out
     * because they are drawn as headers.
     */
    private void showAllRows() {
        nodeList.clear();
        for (NpdListNode node : fullNodeList) {
            if (node.getType().equals(NpdListNodeType.ARTICLE) || node.getType().equals(NpdListNodeType.UNTYPED)) {
                this.nodeList.add(node);
            }

        }
        notifyDataSetChanged();
    }

    @Override
    public NpdNodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return (new NpdNodeItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_npd_list_node, parent, false)));
    }

    @Override
    public void onBindViewHolder(NpdNodeViewHolder holder, int position) {
        holder.setNpdNode(nodeList.get(position));
    }

    @Override
    public int getItemCount() {
        return nodeList.size();
    }

    @Override
    public long getHeaderId(int position) {
        // Falls back to the chapter when no section precedes the row and returns -1 when neither
        // does. For example, with [S1, C1, A1] the row A1 gets S1's structId, and with [C1, A1] it
        // gets C1's.
        NpdListNode section = getLastType(NpdListNodeType.SECTION, nodeList.get(position));
        if (section == null) {
            section = getLastType(NpdListNodeType.CHAPTER, nodeList.get(position));
        }
        return (section == null) ? -1 : section.getStructId();
    }

    @Override
    public long getSubHeaderId(int position) {
        // The chapter is a sub-header only under a section. With [C1, A1] there is no section, so
        // this stays -1 and C1, already used as the header, does not also appear as a sub-header.
        long chapterId = -1; // default = not chapter
        NpdListNode section = getLastType(NpdListNodeType.SECTION, nodeList.get(position));
        if (section != null) {
            NpdListNode chapter = getLastType(NpdListNodeType.CHAPTER, nodeList.get(position));
            if (chapter != null) {
                chapterId = chapter.getStructId();
            }
        }
        return chapterId;

    }

    @Override
    public NpdSectionViewHolder onCreateHeaderHolder(ViewGroup parent) {
        return (new NpdSectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_npd_section, parent, false)));
    }

    @Override
    public NpdChapterViewHolder onCreateSubHeaderHolder(ViewGroup parent) {
        return (new NpdChapterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_npd_chapter, parent, false)));
    }

    @Override
    public void onBindHeaderHolder(NpdSectionViewHolder holder, int position) {
        // Uses the same fallback as getHeaderId so the bound node matches the header id; the
        // result is null when no section or chapter precedes the row.
        NpdListNode section = getLastType(NpdListNodeType.SECTION, nodeList.get(position));
        if (section == null) {
            section = getLastType(NpdListNodeType.CHAPTER, nodeList.get(position));
        }
        holder.setNpdNode(section);
    }

    @Override
    public void onBindSubHeaderHolder(NpdChapterViewHolder holder, int position) {
        // Binds the nearest preceding chapter whether or not a section exists; getSubHeaderId
        // decides whether a sub-header is shown at all.
        holder.setNpdNode(getLastType(NpdListNodeType.CHAPTER, nodeList.get(position)));
    }

    /**
     * Finds the closest node of the given type that precedes the article in the full list.
     */
    private NpdListNode getLastType(NpdListNodeType type, NpdListNode article) {
        // Collects nodes up to the first one equal to the article. If the article is not in the
        // full list, every node is collected and the match is the last node of the type in the
        // whole list.
        List<NpdListNode> nodes = new ArrayList<>();
        for (NpdListNode node : fullNodeList) {
            if (!node.equals(article)) {
                nodes.add(node);
            } else {
                break;
            }
        }
        // Reversing makes the first match the nearest preceding one. For example, with [S1, C1,
        // A1, C2, A2] and CHAPTER for A2, the reversed prefix [C2, A1, C1, S1] yields C2.
        Collections.reverse(nodes);
        for (NpdListNode node : nodes) {
            if (node.getType().equals(type)) {
                return node;
            }
        }

        return null;
    }

    /**
     * Filter the results
     *
     * @param query the text to filter
     */
    public void applySearch(Editable query) {
        // An empty query restores the unfiltered rows through showAllRows, which also notifies the
        // view.
        nodeList.clear();
        if (TextUtils.isEmpty(query)) {
            showAllRows();
            return;
        }

        for (NpdListNode node : fullNodeList) {
            // Only ARTICLE nodes can match, so UNTYPED rows drop out while a query is active.
            if (node.getType().equals(NpdListNodeType.ARTICLE)) {
                // Case-insensitive substring match on the formatted name or the title; for
                // example, query "Tax" matches the title "Income tax".
                if (node.getFormattedName().toLowerCase().contains(query.toString().toLowerCase()) || node.getTitle().toLowerCase().contains(query.toString().toLowerCase())) {
                    this.nodeList.add(node);
                }
            }

        }

        notifyDataSetChanged();
    }

    /**
     * Shared base for row, section and chapter holders, so every binding goes through setNpdNode.
     * The private constructor can still be reached from the nested subclasses of this adapter.
     */
    public abstract class NpdNodeViewHolder extends RecyclerView.ViewHolder {


        private NpdNodeViewHolder(View itemView) {
            super(itemView);
        }

        protected abstract void setNpdNode(NpdListNode node);
    }

    public class NpdNodeItemViewHolder extends NpdNodeViewHolder {

        private TextView titleText;
        private TextView itemText;

        public NpdNodeItemViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.npd_node_item_title);
            itemText = (TextView) itemView.findViewById(R.id.npd_node_item_text);

        }

        @Override
        protected void setNpdNode(final NpdListNode node) {
            // Set on every bind so a recycled view reports the node it now shows, not the one it
            // was created for.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onNodeClick(node);
                }
            });

            titleText.setText(node.getFormattedName());

            // Set both ways: a recycled view may come from a row without numbering.
            itemText.setVisibility(TextUtils.isEmpty(node.getSpecialNumbering()) ? View.GONE : View.VISIBLE);

            itemText.setText(node.getTitle());
        }

    }

    /**
     * Used as the sub-header holder; it shows only the chapter's formatted name.
     */
    public class NpdChapterViewHolder extends NpdNodeViewHolder {

        private TextView subtitleText;

        public NpdChapterViewHolder(View itemView) {
            super(itemView);
            subtitleText = (TextView) itemView.findViewById(R.id.npd_node_subtitle);

        }

        @Override
        protected void setNpdNode(NpdListNode node) {
            subtitleText.setText(node.getFormattedName());
        }
    }

    /**
     * Used as the header holder, bound to a section or, when there is none, to a chapter.
     */
    public class NpdSectionViewHolder extends NpdNodeViewHolder {

        private TextView titleText;
        private View itemView;

        public NpdSectionViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleText = (TextView) itemView.findViewById(R.id.npd_node_title);
        }

        @Override
        protected void setNpdNode(NpdListNode node) {

            // A null node means no section or chapter precedes the row, so the header view is
            // hidden.
            if (node == null) {
                this.itemView.setVisibility(View.GONE);
            } else {
                titleText.setText(node.getFormattedName());
            }
        }
    }

    /**
     * Receives the node of the article row the user taps.
     */
    public interface NodeClickListener {
        public void onNodeClick(NpdListNode node);
    }

}
