/*
 * Plain record of one edition access: validity and creation dates, ids, dealer and product codes,
 * user count and edition details. Only EditionId is boxed, so it is the only number that can be
 * null.
 */
package action_media.ekiosk.model.id2;

import java.util.Date;

public class Id2AccessModel {
    public int EditionAccessId;
    public Date StartDate;
    public Date EndDate;
    public Date CreateDate;
    public int ID;
    public int TypeId;
    public int SubTypeId;
    public int UserId;
    public int SalesDealerCode;
    public int SupportDealerCode; //Код дилера поддержки
    public int ProductCode; //Код продукта
    public String CodeValue;
    public int UserCount;
    public String EditionName;
    public int DigitalSignatureNumber;
    public Integer EditionId;
    public int XssSubordination;
}
