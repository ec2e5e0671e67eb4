/*
 * Collects phone number, subscriber id, device id and operator codes from two telephony services,
 * the standard one and the one looked up as "phone2", and files them into the iDEN or UMTS fields
 * of SIMData. Which service feeds the iDEN fields depends on the subtype that the primary manager
 * reports through reflection. The constructor fetches both managers, and every other method reads
 * through them. The same pair also carries service-state listeners, added and removed as a pair.
 */
package com.soldaria.android.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SecondaryTelephonyManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers information about the SIM cards in the device
 */
public class SIMHelper {

    private final Context ctx;

    TelephonyManager primaryTM;
    SecondaryTelephonyManager secondaryTM;

    public SIMHelper(Context activity) {
        ctx = activity;
        primaryTM = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        secondaryTM = (SecondaryTelephonyManager) ctx.getSystemService("phone2");
    }

    public SIMData getSIMData() {
        SIMData result = new SIMData();

        // This flag chooses the mapping below: when true the primary manager fills the iden fields
        // and the secondary fills the umts fields, otherwise the roles are swapped.
        result.isPrimaryIDEN = isIDENPrimaryPhone();

        if (result.isPrimaryIDEN) {
            result.idenPTN = primaryTM.getLine1Number();
            result.umtsPTN = secondaryTM.getLine1Number();
            result.idenIMSI = primaryTM.getSubscriberId();
            result.umtsIMSI = secondaryTM.getSubscriberId();
            result.idenIMEI = primaryTM.getDeviceId();
            result.umtsIMEI = secondaryTM.getDeviceId();
            result.idenMCC = getMCC(primaryTM);
            result.umtsMCC = getMCC(secondaryTM);
            result.idenMNC = getMNC(primaryTM);
            result.umtsMNC = getMNC(secondaryTM);
            // In this branch the label is always "IDEN", whatever numbers were read; the other
            // branch derives it from which numbers are present.
            result.networksString = "IDEN";
        } else {
            result.idenPTN = secondaryTM.getLine1Number();
            result.umtsPTN = primaryTM.getLine1Number();
            result.idenIMSI = secondaryTM.getSubscriberId();
            result.umtsIMSI = primaryTM.getSubscriberId();
            result.idenIMEI = secondaryTM.getDeviceId();
            result.umtsIMEI = primaryTM.getDeviceId();
            result.idenMCC = getMCC(secondaryTM);
            result.umtsMCC = getMCC(primaryTM);
            result.idenMNC = getMNC(secondaryTM);
            result.umtsMNC = getMNC(primaryTM);

            StringBuilder builder = new StringBuilder();
            if (Strings.notEmpty(result.idenPTN))
                builder.append("IDEN");
            // The comma goes in only after "IDEN", so the results are "IDEN,3G", "IDEN", "3G" or
            // an empty string when neither number passes Strings.notEmpty.
            if (Strings.notEmpty(result.umtsPTN) && builder.length() != 0)
                builder.append(",");
            if (Strings.notEmpty(result.umtsPTN))
                builder.append("3G");

            result.networksString = builder.toString();
        }

        Ln.d("Phone SIM data %s", result);

        return result;
    }

    /**
     * Takes Object so one helper serves both manager types; any other type yields null. The MCC is
     * the first three characters of the SIM operator string, e.g. "310260" gives "310", and a
     * string shorter than three gives null.
     */
    private String getMCC(Object manager) {
        String mcc = null;
        if (manager instanceof TelephonyManager) {
            mcc = ((TelephonyManager) manager).getSimOperator();
        } else {
            if (manager instanceof SecondaryTelephonyManager) {
                mcc = ((SecondaryTelephonyManager) manager).getSimOperator();
            } else {
                return null;
            }
        }

        if (!Strings.isEmpty(mcc) && mcc.length() >= 3)
            return mcc.substring(0, 3);

        return null;
    }

    /**
     * The MNC is everything after the third character of the SIM operator string, e.g. "310260"
     * gives "260". At least four characters are required, so "310" gives null rather than an empty
     * string.
     */
    private String getMNC(Object manager) {
        String mcc = null;
        if (manager instanceof TelephonyManager) {
            mcc = ((TelephonyManager) manager).getSimOperator();
        } else {
            if (manager instanceof SecondaryTelephonyManager) {
                mcc = ((SecondaryTelephonyManager) manager).getSimOperator();
            } else {
                return null;
            }
        }

        if (!Strings.isEmpty(mcc) && mcc.length() >= 4)
            return mcc.substring(3);

        return null;
    }

    /**
     * Asks the primary telephony manager, through reflection, for its phone subtype.
     *
     * @return Whether the primary phone is an iDEN device
     */
    private boolean isIDENPrimaryPhone() {
        // Stays -1 when the method is absent or the call throws, so the check below fails and the
        // device is treated as not iDEN.
        Integer phone_subtype = -1;

        try {
            Method m = TelephonyManager.class.getMethod("getPhoneSubType");
            phone_subtype = (Integer) m.invoke(primaryTM, (Object[]) null);

            Ln.d("Primary Telephony Manager says that phoneSubType: %s", phone_subtype);
        } catch (Exception e) {
            Ln.i("Primary Telephony Manager does not have method 'getPhoneSubType' - single-sim device");
        }

        boolean primarySimIsIDEN = false;

        if (phone_subtype == 4) { // iDEN primary phone sim
            primarySimIsIDEN = true;
            Ln.d("Primary Telephony Manager says that primary phone is an iDEN device");
        } else {
            Ln.d("Primary Telephony Manager says that primary phone is NOT an iDEN device");
        }

        return primarySimIsIDEN;
    }

    /**
     * Plain holder filled by getSIMData; fields not set there keep their null or false defaults.
     */
    public static class SIMData {
        public boolean isPrimaryIDEN = false;
        public String idenPTN, umtsPTN;
        public String idenIMSI, umtsIMSI;
        public String idenIMEI, umtsIMEI;
        public String idenMCC, umtsMCC;
        public String idenMNC, umtsMNC;

        public String networksString;

        /**
         * Lists the UMTS number before the iDEN one and leaves out any that Strings.notEmpty
         * rejects, so the list holds zero to two entries.
         */
        public List<String> getPtnList() {
            List<String> retList = new ArrayList<String>();

            if (Strings.notEmpty(this.umtsPTN))
                retList.add(this.umtsPTN);
            if (Strings.notEmpty(this.idenPTN))
                retList.add(this.idenPTN);

            return retList;
        }

        @Override
        public String toString() {
            return "SIMData {PrimaryIDEN=" + isPrimaryIDEN + "}" +
                    " PTN > iden=" + idenPTN + "|umts=" + umtsPTN +
                    " // IMEI > iden=" + idenIMEI + "|umts=" + umtsIMEI +
                    " // IMSI > iden=" + idenIMSI + "|umts=" + umtsIMSI +
                    " MCC > iden=" + idenMCC + "|umts=" + umtsMCC +
                    " // MNC > iden=" + idenMNC + "|umts=" + umtsMNC +
                    " [networks: " + networksString + "]";
        }
    }

    /**
     * Each listener gets service-state updates from its own manager; pass the same two instances
     * to unregisterPhoneStateListeners to stop them.
     */
    public void registerPhoneStateListeners(PhoneStateListener primaryListener, PhoneStateListener secondaryListener) {
        primaryTM.listen(primaryListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        secondaryTM.listen(secondaryListener, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    public void unregisterPhoneStateListeners(PhoneStateListener primaryListener, PhoneStateListener secondaryListener) {
        // LISTEN_NONE stops all updates to the given listener on that manager.
        primaryTM.listen(primaryListener, PhoneStateListener.LISTEN_NONE);
        secondaryTM.listen(secondaryListener, PhoneStateListener.LISTEN_NONE);
    }
}
