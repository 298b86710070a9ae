/*
 * Four notification kinds; fromInt maps codes 0 to 3 in declaration order and falls back to
 * NOTIFYRELOADVIEW for any other code, e.g. 4.
 */
package si.elrarix.biview.enums;

public enum  NotificationType {

    NOTIFYRELOADVIEW,
    NOTIFYRELOADANDREDRAWVIEW,
    NOTIFYPROGRESSUPDATEWITHPERCENT,
    NOTIFYMODELISCOMPLETEDCREATING;

    public static NotificationType fromInt(int index){
        switch (index){
            case 0: return NOTIFYRELOADVIEW;
            case 1: return NOTIFYRELOADANDREDRAWVIEW;
            case 2: return NOTIFYPROGRESSUPDATEWITHPERCENT;
            case 3: return NOTIFYMODELISCOMPLETEDCREATING;
            default: return NOTIFYRELOADVIEW;
        }
    }
}
