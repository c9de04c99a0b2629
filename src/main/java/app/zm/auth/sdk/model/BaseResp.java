package app.zm.auth.sdk.model;

import android.os.Bundle;

import app.zm.auth.sdk.constants.ApiConstants;

/**
 * A reply of the ZM app; errCode 0 means the request succeeded.
 */
public abstract class BaseResp {
	public int errCode;

	public abstract int getType();

	public abstract boolean checkArgs();

	public void toBundle(Bundle bundle) {
		// The same type key as requests use.
		bundle.putInt(ApiConstants.COMMAND_TYPE, getType());
		bundle.putInt(ERR_CODE, errCode);
	}

	public void fromBundle(Bundle bundle) {
		// A missing errCode reads 0, which means success.
		errCode = bundle.getInt(ERR_CODE);
	}

	private static final String ERR_CODE = "_zmapi_baseresp_errcode";
}
