/*
 * Pairs a payload of type T with an error model in one envelope.
 */
package action_media.ekiosk.model.id2;

public class id2BaseModel<T> {
    public T Data;
    public id2ErrorModel Error;
}
