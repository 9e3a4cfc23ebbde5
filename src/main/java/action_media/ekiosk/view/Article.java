/*
 * Common read-only view of an article, shared by full and mobile entries.
 */
package action_media.ekiosk.view;

public interface Article {
    int getId();
    int getPressId();
    int getRubricatorId();
    String getTitle();
    String getAnnotation();
    boolean isMobileArticle();
}
