/*
 * Plain holder of an error text and an error count, with no behavior.
 */
package action_media.ekiosk.model.common;

public class LogReadResultModel
{
    public String errorData;
    public int errorCount;
}
