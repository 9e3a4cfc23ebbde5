/*
 * Plain holder of five public int fields and a cancel flag, with no behavior.
 */
package action_media.ekiosk.model.common;

public class DownloadStatusModel
{
    public int PressId;
    public int MagazineId;
    public int StartId;
    public int DownloadedArticlesCount;
    public int TotalArticlesCount;
    public boolean IsCanceled;
}
