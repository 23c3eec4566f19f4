/*
 * Holds constants shared across the app: contact details, server base URLs, push sender ids, a log
 * tag, and a set of integer flags.
 */
package com.brimeria.login;

public class CommonUtilities {
    
	public static final String CONTACT_EMAIL="contact@mail.example"; 
	public static final String PHONENUMBER="+915550100000"; 
	
    /**
     * Ends with a slash, so callers append endpoint names directly, for example URL + "insertSMS"
     * or URL + "transferCheque/username/" + name.
     */
    public static String URL = "http://donations.example/portal/transaction/";
    public static String BASE_URL = "http://donations.example/portal/";
    public static String Link_URL = "http://www.vendor.example";
    public static String MEMBER_URL = "http://donations.example/portal/member/";
    // Google project id
    static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String GCM_SENDER_ID_NEW = "YOUR_GCM_SENDER_ID_NEW";
    
    /**
     * Tag used on log messages.
     */
    public static String TAG = "AAPKADAAN";
    
    /**
     * Each flag is a distinct power of two, so any set of them fits in one int without overlap.
     * For example, CASH | CHEQUE = 64 + 128 = 192.
     */
    public static final Integer ADMIN = 4;
    public static final Integer USERCREATE = 2;
    public static final Integer FUNDRAISER = 1;
    public static final Integer FUNDCOLLECT = 8;
    public static final Integer BANKDEPOSIT = 16;
    public static final Integer ECS = 32;
    public static final Integer CASH = 64;
    public static final Integer CHEQUE = 128;
    public static final Integer RECONCILE = 256;
    public static final Integer BANKS = 512;
    
    
}
