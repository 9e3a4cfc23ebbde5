/*
 * Maps heading type names to constants that carry a depth level; ROOT and PART share level 1, and
 * CHAPTER and UNTYPED share level 3.
 */
package action_media.ekiosk.model.npd;

public enum NpdListNodeType {
    ROOT("docroot", 1),
    PART("part", 1),
    SECTION("section", 2),
    CHAPTER("chapter", 3),
    UNTYPED("untyped", 3),
    ARTICLE("article", 4)
    ;
    private String typeName;

    private int level;

    NpdListNodeType(String typeName, int level) {
        this.typeName = typeName;
        this.level = level;
    }

    /**
     * Uses an exact, case-sensitive match and returns null for an unknown or null name.
     */
    public static NpdListNodeType fromString(String typeName) {
        for (NpdListNodeType type :
                values()) {
            if(type.typeName.equals(typeName)) {
                return type;
            }
        }
        return null;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getLevel() {
        return level;
    }
}
