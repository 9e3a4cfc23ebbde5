/*
 * Plain holder pairing an int Id with a Name string, with no behavior.
 */
package action_media.ekiosk.model.common;

public class SimpleRowModel
{
    public int Id;
    public String Name;
}
