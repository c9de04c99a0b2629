/*
 * Request code that pairs HelperActivity's settings request with its result.
 */
package com.zallarix.systemutil;

public class Define{
	public static final int REQUEST_CODE_INSTALL_APK	= 1004;
}
