/*
 * Inner tree node with a uid, a title and a child list; setChildren stores the given list itself.
 */
package action_media.ekiosk.model.npd;

import java.util.List;

public class NpdRubric implements NpdNode {

    private long uid;
    private String title;
    /**
     * Null until setChildren is called.
     */
    private List<NpdNode> children;

    @Override
    public List<NpdNode> getChildren() {
        return children;
    }

    /**
     * Descends only into nodes that are not documents, because a document's getChildren returns
     * null; a rubric whose children are null throws here.
     */
    private void forEachNode(NpdNode n) {
        // recurse
        if (!(n instanceof NpdDocument)) {
            for (NpdNode c : n.getChildren()) {
                forEachNode(c);
            }
        }
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChildren(List<NpdNode> children) {
        this.children = children;
    }

    /**
     * Includes the children list, so the whole subtree is printed.
     */
    @Override
    public String toString() {
        return "NpdRubric{" +
                "uid=" + uid +
                ", title='" + title + "'" +
                ", children=" + children +
                '}';
    }
}
