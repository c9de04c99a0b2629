/*
 * Static bridge between Unity and the ZM auth SDK. InitZMAuthSdk stores the game, gateway, device
 * and channel values and creates the shared api, which every other call uses. It must therefore
 * run first; otherwise api is null and those calls throw NullPointerException. LoginZM sends an
 * auth request, the reply reaches ZMEntryActivity, that activity hands it to LoginZMResult, and
 * LoginZMResult posts a JSON result to Unity.
 */
package com.zallarix.zmauthsdk;

import app.zm.auth.sdk.constants.ApiConstants;
import app.zm.auth.sdk.model.BaseResp;
import app.zm.auth.sdk.openapi.ZMApi;
import app.zm.auth.sdk.openapi.ZMApiFactory;

import com.zallarix.zm.authsdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ZMAuthSdk {
	private static ZMApi api;
	private static String gate;
	private static String deviceId;
	private static int GameId;
	
	/**
	 * Public so ZMEntryActivity can build its own api with the same channel.
	 */
	public static int ChanelId;
	public static void InitZMAuthSdk(int gameId,String gatewayUrl,String deviceCode,int chanelId){
		GameId = gameId;
		gate = gatewayUrl;
		deviceId = deviceCode;
		ChanelId = chanelId;
		api = ZMApiFactory.createApi(UnityPlayer.currentActivity,gameId,chanelId);
	}
	
	public static boolean IsInterfaceZMAppSupported(){
		if(api.getSdkVersion() >= ApiConstants.ZM_APP_SUPPORT_VERSION){
			return  true;
		}else{
			return false;
		}
	}
	
	public static boolean IsZMAppInstalled(){
		return api.isZMAppInstalled();
	}
	
	public static boolean IsZMAppSupported(){
		return api.isZMAppSupported();
	}
	
	public static int GetGameId(){
		return GameId;
	}
	
	public static void LoginZM(){
		JSONObject param = new JSONObject();
		try{
			param.put("gate",gate);
			param.put("devicecode",deviceId);
		}catch(JSONException e){
			e.printStackTrace();
		}
		// The gateway and device code travel as one JSON string holding "gate" and "devicecode",
		// passed as the request's ext value.
		String ext = param.toString();
		SendAuth.Req req = new SendAuth.Req(ext);
		api.sendReq(req);
	}
	
	public static void LoginZMResult(BaseResp resp){
		 // type 1: auth response
		 if(resp.getType() == 1){
			 SendAuth.Resp respz = (SendAuth.Resp)resp;
			 // Credentials stay empty strings unless errCode is 0, so on failure Unity receives
			 // resultType set to the error code plus three empty fields.
			 String devUser="";
			 String devPwd="";
			 String zmUser="";
			 switch(((SendAuth.Resp)resp).errCode){
				 case 0:
					 devUser = respz.deviceAccount;
					 devPwd = respz.devicePassword;
					 zmUser = respz.deviceAccountId;
					 break;
				 default:
					 break;
			 }
			 JSONObject camera = new JSONObject();
				try {
					camera.put("resultType", respz.errCode);
					camera.put("mobileUser", devUser);
					camera.put("mobilePassword", devPwd);
					camera.put("zmUser", zmUser);
				} catch (JSONException e) {
					e.printStackTrace();
				}			 
				UnityPlayer.UnitySendMessage("ZMAuthSdkPlugin", "LoginResult", camera.toString());
		 }
	}
}
