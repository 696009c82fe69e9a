package org.linphone.utils;

/**
 * Names that the app shares: the action of its broadcasts, its preference keys and its server's
 * addresses. The JSON_* names are both the fields of the server's answers and the preference keys
 * under which the tasks store them.
 */
public class Config {

	public static final String INTENT_ACTION = "com.v2.africallshop.intent.action.MESSAGE";

	// Preference keys
	public static final String USER = "user";
	public static final String PWD = "pwd";
	public static final String DEVISE = "devise";
	public static final String FIRSTLOGINFACEBOOK = "first_login_facebook";

	// Fields of the server's answers
	public static final String JSON_STATUS = "status";
	public static final String JSON_MESSAGE = "message";
	public static final String JSON_USERNAME = "username";
	public static final String JSON_PASSWORD = "password";
	public static final String JSON_DISPLAYNAME = "displayname";
	public static final String JSON_PROXY = "proxy";
	public static final String JSON_DOMAINE = "domaine";
	public static final String JSON_TOPUPS_LIST = "topups_list";
	public static final String JSON_PHONE = "phone";
	public static final String JSON_ESTIMATE_DELIVERED = "estimate_delivered";
	public static final String JSON_EST_DEL_CUR = "estimate_delivered_currency";
	public static final String JSON_CUR = "currency";
	public static final String JSON_FEES = "fees";
	public static final String JSON_REG_FEES_CUR = "fees_currency";
	public static final String JSON_PER_COM = "commission_percent";
	public static final String JSON_COM_VAL = "commission_value";
	public static final String JSON_CTRY_AIR = "country";
	public static final String JSON_CARRIER = "carrier";
	public static final String JSON_PHON_NUM = "phone_number";
	public static final String JSON_CUR_2 = "topup_currency";
	public static final String JSON_TOPUP_2 = "topup_amount";
	public static final String JSON_REC = "recipient";

	/** The app's server: the setting app.server.url, else the production server. */
	public static final String SERVER_URL = System.getProperty("app.server.url", "https://www.voicecalls.example");

	public static final String AIRTIME_URL = SERVER_URL + "/api/airtime";
	public static final String API_FREECREDIT_TW = SERVER_URL + "/api/freecredit/twitter";
	public static final String API_FREECREDIT_FB = SERVER_URL + "/api/freecredit/facebook";
	public static final String API_FREECREDIT_GP = SERVER_URL + "/api/freecredit/playstore";
	public static final String API_CURRENCY = SERVER_URL + "/api/currency";
	public static final String API_DEL_CALL = SERVER_URL + "/api/calls/delete";
	public static final String API_DEL_SMS = SERVER_URL + "/api/sms/delete";
	public static final String API_LOGIN_FB = SERVER_URL + "/api/facebook/login";
	public static final String API_INSCRIPTION_FB = SERVER_URL + "/api/facebook/inscription";
}
