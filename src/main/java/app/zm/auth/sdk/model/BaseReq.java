package app.zm.auth.sdk.model;

import android.os.Bundle;

import app.zm.auth.sdk.constants.ApiConstants;

/**
 * A request sent to the ZM app; it travels as the extras of the message.
 */
public abstract class BaseReq {

	public abstract int getType();

	/**
	 * When this is false, ZMApi.sendReq sends nothing.
	 */
	public abstract boolean checkArgs();

	public void toBundle(Bundle bundle) {
		// Subclasses that extend toBundle call this to keep the type.
		bundle.putInt(ApiConstants.COMMAND_TYPE, getType());
	}

	/** The base request carries only its type, which the subclass gives. */
	public void fromBundle(Bundle bundle) {
	}
}
