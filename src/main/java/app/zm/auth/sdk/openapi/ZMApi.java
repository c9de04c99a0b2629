package app.zm.auth.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.share.message.MessageSender;
import app.share.util.Logger2;
import app.share.util.Md5Util;
import app.zm.auth.sdk.constants.ApiConstants;
import app.zm.auth.sdk.model.BaseReq;

import com.zallarix.zm.authsdk.modelmsg.SendAuth;

/**
 * Client side of the ZM app login: requests go to the ZM app as messages (MessageSender), and its
 * replies come back as intents to this app's entry activity, which hands them to handleIntent.
 */
public class ZMApi {
	private static final String ZM_APP_PACKAGE = "com.zallarixCC2";

	// Extras of a message, as MessageSender writes them.
	private static final String ZMM_SDK_VERSION = "_zmmessage_sdkVersion";
	private static final String ZMM_APP_PACKAGE = "_zmmessage_appPackage";
	private static final String ZMM_CONTENT = "_zmmessage_content";
	private static final String ZM_CHECK_SUM = "_zmmessage_checksum";

	private final Context context;
	private final int gameId;
	private final int channelId;

	/**
	 * Package-private: only this package creates it.
	 */
	ZMApi(Context context, int gameId, int channelId) {
		this.context = context;
		this.gameId = gameId;
		this.channelId = channelId;
	}

	/** SDK version of the installed ZM app (its version code), 0 when it isn't installed. */
	public int getSdkVersion() {
		try {
			// getPackageInfo throws, rather than returning null, when the package is absent.
			return context.getPackageManager().getPackageInfo(ZM_APP_PACKAGE, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public boolean isZMAppInstalled() {
		try {
			return context.getPackageManager().getPackageInfo(ZM_APP_PACKAGE, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isZMAppSupported() {
		// With a support version of 1, any installed version code of 1 or more passes; an app that
		// isn't installed gives 0 and fails.
		return getSdkVersion() >= ApiConstants.ZM_APP_SUPPORT_VERSION;
	}

	/** Sends the request to the ZM app; false when its arguments are wrong or the app can't be started. */
	public boolean sendReq(BaseReq req) {
		// A null or invalid request never reaches MessageSender.
		if (req == null || !req.checkArgs()) {
			Logger2.log("ZMApi , sendReq fail , invalid request");
			return false;
		}
		Bundle bundle = new Bundle();
		req.toBundle(bundle);
		MessageSender.MessageRequest request = new MessageSender.MessageRequest();
		request.targetPackage = ZM_APP_PACKAGE;
		// For example, gameId 7 and channelId 2 give "gameId=7&channelId=2".
		request.content = "gameId=" + gameId + "&channelId=" + channelId;
		request.extras = bundle;
		return MessageSender.send(context, request);
	}

	/**
	 * Reads a reply of the ZM app. Its checksum must match the one Md5Util makes from the reply's
	 * content, SDK version and package; otherwise the reply is refused and the handler hears nothing.
	 */
	public boolean handleIntent(Intent intent, ZMApiEventHandler handler) {
		if (intent == null || handler == null || intent.getExtras() == null) {
			return false;
		}
		// The checksum is computed from the intent's own content, version and package; a missing
		// version extra counts as 0.
		byte[] expected = Md5Util.checkSum(intent.getStringExtra(ZMM_CONTENT), intent.getIntExtra(ZMM_SDK_VERSION, 0),
				intent.getStringExtra(ZMM_APP_PACKAGE));
		if (!Md5Util.checkSumConsistent(intent.getByteArrayExtra(ZM_CHECK_SUM), expected)) {
			Logger2.log("ZMApi , handleIntent fail , checksum refused");
			return false;
		}
		Bundle extras = intent.getExtras();
		// Only auth replies (type 1) reach the handler; other types return false.
		if (extras.getInt(ApiConstants.COMMAND_TYPE) != 1) {
			return false;
		}
		handler.onResp(new SendAuth.Resp(extras));
		return true;
	}
}
