/*
 * Groups an auth login request and response that travel through Android Bundles. Each writes its
 * own fields after the base class in toBundle and reads them back after the base in fromBundle.
 * Both report type 1 and accept any arguments in checkArgs. The response reads its account fields
 * only when errCode is 0.
 */
package com.zallarix.zm.authsdk.modelmsg;

import android.os.Bundle;

import app.zm.auth.sdk.model.BaseReq;
import app.zm.auth.sdk.model.BaseResp;

public final class SendAuth {

	/**
	 * 认证登录 请求
	 */
	public static class Req extends BaseReq {
		
		/**
		 * 接入认证登录的游戏信息
		 */
		public String gameInfo = "";

		/**
		 * The field initializer runs first, so gameInfo starts as ""; Bundle.getString then gives
		 * null if the key is absent.
		 */
		public Req(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public boolean checkArgs() {
			return true;
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			gameInfo = bundle.getString(GAME_INFO);
		}
		
		

		public Req(String gameInfo) {
			this.gameInfo = gameInfo;
		}

		@Override
		public int getType() {
			return 1;
		}

		@Override
		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString(GAME_INFO, gameInfo);
		}
		
		/**
		 * Bundle key for gameInfo; toBundle and fromBundle must use the same key.
		 */
		private static final String GAME_INFO = "_zmapi_basereq_game_info";
	}

	/**
	 * 认证登录 回应
	 */
	public static class Resp extends BaseResp {
		/**
		 * 用户账号
		 */
		public String deviceAccount = "";
		
		/**
		 * 用户密码
		 */
		public String devicePassword = "";
		
		/**
		 * 用户账号ID
		 */
		public String deviceAccountId = "";

		public Resp() {
		}

		public Resp(Bundle bundle) {
			fromBundle(bundle);
		}
		
		public Resp(String deviceAccount, String devicePassword, String deviceAccountId) {
			this.deviceAccount = deviceAccount;
			this.devicePassword = devicePassword;
			this.deviceAccountId = deviceAccountId;
		}

		@Override
		public boolean checkArgs() {
			return true;
		}
		
		@Override
		public int getType() {
			return 1;
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			// Checked after super.fromBundle; when errCode is not 0 the three fields keep the ""
			// defaults.
			if (errCode == 0) {
				deviceAccount = bundle.getString(DEVICE_ACCOUNT);
				devicePassword = bundle.getString(DEVICE_PASSWORD);
				deviceAccountId = bundle.getString(DEVICE_ACCOUNT_ID);
			}
		}
		
		@Override
		public void toBundle(Bundle bundle) {
	         // Base fields go in first, then the three account keys read back by fromBundle.
	         super.toBundle(bundle);
	         bundle.putString(DEVICE_ACCOUNT, deviceAccount);
	         bundle.putString(DEVICE_PASSWORD, devicePassword);
	         bundle.putString(DEVICE_ACCOUNT_ID, deviceAccountId);
	    }
		
		private static final String DEVICE_ACCOUNT = "_zm_api_device_account";
		private static final String DEVICE_PASSWORD = "_zm_api_device_password";
		private static final String DEVICE_ACCOUNT_ID = "_zm_api_device_account_id";
	}
	
	/**
	 * SendAuth.Req 用户取消认证请求
	 */
	public static final int SDK_INT_CANCEL_DES = 0x00010004;
}
