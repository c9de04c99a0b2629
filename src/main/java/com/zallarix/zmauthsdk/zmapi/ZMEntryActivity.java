/*
 * Receives the ZM app's callback Intent and lets a freshly created api parse it and dispatch to
 * onReq or onResp. The api is built from ZMAuthSdk's stored game and channel ids, so InitZMAuthSdk
 * must have run in this process. onResp forwards auth responses (type 1) to
 * ZMAuthSdk.LoginZMResult, then finishes the activity for every response type.
 */
package com.zallarix.zmauthsdk.zmapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.zm.auth.sdk.model.BaseReq;
import app.zm.auth.sdk.model.BaseResp;
import app.zm.auth.sdk.openapi.ZMApi;
import app.zm.auth.sdk.openapi.ZMApiEventHandler;
import app.zm.auth.sdk.openapi.ZMApiFactory;

import com.zallarix.zmauthsdk.ZMAuthSdk;

public class ZMEntryActivity extends Activity implements ZMApiEventHandler {
	private ZMApi api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("zmauthsdk","~~~~~~~~~~~~~on create");
		super.onCreate(savedInstanceState);
        
        api = ZMApiFactory.createApi(this, ZMAuthSdk.GetGameId(), ZMAuthSdk.ChanelId);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("zmauthsdk","~~~~~~~~~~~~~on newintent");
		super.onNewIntent(intent);
        
        // setIntent replaces the stored Intent so handleIntent parses the new callback rather than
        // the one that created the activity.
        setIntent(intent);
        api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}
	
	@Override
	public void onResp(BaseResp resp) {
		Log.d("zmauthsdk","~~~~~~~~~~~~~on resp"+resp.getType());
		// type 1: auth response
		if(resp.getType() == 1){
			ZMAuthSdk.LoginZMResult(resp);			
		}
		finish();
	}

}
