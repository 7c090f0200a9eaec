/*
 * Builds USSD dial strings for money transfers through several banks. Each method splices the
 * given amount and phone into a fixed sequence of menu choices ending in '#'. The methods are
 * static and only return the string; dialing it goes through Dail.runUSSD.
 */
package ralrarel.com.yimulu.dail;

import android.content.Context;

public class BankUSSDS {
    private Context context;

    public BankUSSDS(Context context) {
        this.context = context;
    }

    public BankUSSDS() {
    }

    /**
     * Amount and phone are concatenated as given, so any '*' or '#' inside them becomes part of
     * the menu path.
     */
    public static String CBE_Transfer(String phone, String amount) {
        return "*889*1*" + amount + "*4*1*1000000000001*1*" + phone + "*Yimulu*3*1#";
    }

    public static String CBE_Birr_Transfer(String phone, String amount) {
        return "*847*1*0911000000*" + phone + "*" + amount + "*1#";
    }

    public static String Abay_Transfer(String phone, String amount) {
        // The amount appears twice in this sequence.
        return "*812*" + amount + "*3*2*1*2100000000000001*0911000000*" + phone + "*Yimulu*" + amount + "#";
    }

    public static String Abyssinia_Transfer(String phone, String amount) {
        return "*815*1*" + amount + "*3*1*10000001*" + phone + "*yimuli*0911000000*3*3#";
    }

    public static String Dashen_Transfer(String phone, String amount) {
        return "*996*1*" + amount + "*1*3*1*5200000000001*s*" + phone + "*yimulu*1#";
    }

    public static String Dashen_Transfer2(String phone, String amount) {
        return "*996*1*" + amount + "*1*3*1*5200000000001#";
    }

    public static String Awash_Transfer(String phone, String amount) {
        return "*901*" + amount + "*3*2*01300000000001*" + phone + "*1*yimulu#";
    }

    private void dail(String ussdCode) {
        Dail.runUSSD(context, ussdCode, 2);
    }
}
