package app.config;

public class AppConfig {
	
	/**
	 * These fields are public and non-final, so any code can reassign them at runtime. The
	 * system properties cdc.baseUrl and cdc.guideUrl set them, e.g. for the backend stand-in.
	 */
	public static String BASE_URL = System.getProperty("cdc.baseUrl", "https://mobile-portal.example/mobileServices/restful/");
	public static String GUIDE_URL = System.getProperty("cdc.guideUrl", "https://mobile-portal.example/mobileServices/Guide_To_Mobile_App.pdf");

	public static boolean PINNING_ENABLED = true;
	public static String HOST_NAME = "mobile-portal.example";
	/**
	 * Each entry is a base64 SHA-256 pin in "sha256/..." form.
	 */
	public static String[] CERT_PINS = new String[]{
			"sha256/aqiTBSSevWqymetsLn/xfnSwpzAUN8cdXXsUIU0eG6s=",
			"sha256/x9SZw6TwIqfmvrLZ/kz1o0Ossjmn728BnBKpUFqGNVM=",
			"sha256/58qRu/uxh4gFezqAcERupSkRYBlBAvfcw7mEjGPLnNU=",
			"sha256/oLVSVvYlsbREPP7nvFtoa1G0iX2hIvF9SXbrhAXd3Jk=",
			"sha256/62aBfm6BgjdcSWVM96+DakFQzTyr05RcGahyzQNjulk=",
			"sha256/3kcNJzkUJ1RqMXJzFX4Zxux5WfETK+uL6Viq9lJNn4o=",
			"sha256/Y9mvm0exBk1JoQ57f9Vm28jKo5lFm/woKcVxrYxu80o="
	} ;
	/**
	 * A string, not a boolean: callers test equals("true"), so any other text, even "TRUE", counts
	 * as non-production.
	 */
	public static String IS_PRODUCTION = "true";

}
