/*
 * Leaf of the NPD tree holding a document's title, uid, module id, revision date text, parent uid
 * and a needs-update flag.
 */
package action_media.ekiosk.model.npd;

import java.util.List;

public class NpdDocument implements NpdNode {
    private String title;
    private long uid;
    private long moduleId;
    /**
     * Kept as text; this class parses no dates.
     */
    private String revisionDate;
    /**
     * NpdCatalog sets this to true when NpdHelper reports an update; nothing in this class resets
     * it.
     */
    private boolean needsUpdate;
    private long parentUid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getModuleId() {
        return moduleId;
    }

    public void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    public String getRevisionDate() {
        return revisionDate;
    }

    public void setRevisionDate(String revisionDate) {
        this.revisionDate = revisionDate;
    }


    public boolean needsUpdate() {
        return needsUpdate;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    /**
     * Documents have no children, so callers test for NpdDocument before iterating, as NpdCatalog
     * and NpdRubric do.
     */
    @Override
    public List<NpdNode> getChildren() {
        return null;
    }

    public long getParentUid() {
        return parentUid;
    }

    public void setParentUid(long parentUid) {
        this.parentUid = parentUid;
    }


}
