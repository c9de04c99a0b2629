package app.zm.auth.sdk.constants;

/**
 * handleIntent accepts only replies whose COMMAND_TYPE is 1.
 */
public class ApiConstants {
	/** Lowest SDK version of the ZM app that takes the login request. */
	public static final int ZM_APP_SUPPORT_VERSION = 1;

	/** Bundle key of a request's or reply's type (1: auth). */
	public static final String COMMAND_TYPE = "_zmapi_command_type";
}
