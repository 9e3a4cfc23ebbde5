/*
 * User profile fields; Id, Gender and Birthday are object types, so each can be null.
 */
package action_media.ekiosk.model.id2;

import java.util.Date;

public class id2ProfileModel {
    public Integer Id;
    public String Login;
    public String Email;
    public Date Birthday;
    public Integer Gender;
    public String FirstName;
    public String LastName;
    public String SecondName;
}
