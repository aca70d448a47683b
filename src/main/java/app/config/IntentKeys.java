/*
 * Shared constants: two language codes, string keys for values passed between screens, two named
 * boolean flag values and an attempt limit of six.
 */
package app.config;

public class IntentKeys {

	public static final String LANG_ARABIC = "ar";
	public static final String LANG_ENGLISH = "en";

	/**
	 * Sender and reader must use the same constant, because lookups match the exact key string.
	 */
	public static final String EXTRA_PORTFOLIO_TRANSFER_DETAIL = "portfolio_transfer_detail_bean_object";
	public static final String EXTRA_SECURITY = "key_security";
	public static final String EXTRA_PORTFOLIO_VALUE = "key_portfolio_value";
	public static final String EXTRA_BASED_DATE = "key_based_date";
	public static final String EXTRA_AS_ON_DATE = "as_on_date";

	public static final String EXTRA_TRANSACTION_ID = "transaction_id";
	public static final String EXTRA_TRANSACTION_CODE = "transaction_code";
	public static final String EXTRA_OPERATION_CODE = "operation_code";
	public static final String EXTRA_DATE_SELECTED = "date_selected";

	public static final String EXTRA_IS_CASH_TAB = "is_cash_tab";

	public static final boolean FEATURE_FLAG_OFF = false;
	public static final boolean FEATURE_FLAG_ON = true;

	public static final int MAX_ATTEMPTS = 6;

}
