package app.zm.auth.sdk.openapi;

import app.zm.auth.sdk.model.BaseReq;
import app.zm.auth.sdk.model.BaseResp;

/**
 * Takes what ZMApi.handleIntent reads from a verified message of the ZM app.
 */
public interface ZMApiEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
