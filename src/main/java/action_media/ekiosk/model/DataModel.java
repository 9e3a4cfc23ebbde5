/*
 * Generic holder of one public list, Results, with no behavior.
 */
package action_media.ekiosk.model;

import java.util.List;

public class DataModel<T>
{
    public List<T> Results;
}
