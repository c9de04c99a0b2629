/*
 * Sends a message to another app's activity by building an explicit intent from a MessageRequest
 * and starting it. send checks the context, request and target package, falls back to a default
 * receiver class, copies the request's extras, then adds the SDK version, this app's package name,
 * the content and a checksum from Md5Util under fixed keys. The request's flags either replace the
 * intent flags or, at the default of -1, add two fixed flags. It returns false on bad input or
 * when starting the activity throws, and true otherwise.
 */
package app.share.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.share.config.SdkConfig;
import app.share.util.Logger2;
import app.share.util.Md5Util;

public class MessageSender {
  
  public static boolean send(Context ctx, MessageRequest req) {
    if (ctx == null || req == null) {
      Logger2.log("SDK.MMessageAct , send fail , invalid argument");
      return false;
    }
    
    if (TextUtils.isEmpty(req.targetPackage)) {
      Logger2.log("SDK.MMessageAct , send fail , invalid targetPkgName = " + req.targetPackage);
      return false;
    }
    
    if (TextUtils.isEmpty(req.targetClassName)) {
      // The default is written back into the request object, so the caller's request keeps the
      // filled-in class name after the call.
      req.targetClassName = AUTH_RECEIVE_ACTIVITY;
    }
    
    Logger2.log("SDK.MMessageAct , send ,target = " + req.targetPackage + ", targetClassName = " + req.targetClassName);
    Intent intent = new Intent();
    //设置接收者地址，一个是包名，一个是类名
    intent.setClassName(req.targetPackage, req.targetClassName);
    
    // 初始化extras 参数
    Bundle bundle = req.extras;
    // Extras are added before the fixed keys below, so a bundle entry that uses one of those keys
    // is overwritten by the SDK's value.
    if (bundle != null) {
      intent.putExtras(bundle);
    }
    
    // try to get application related info
    String appPackage = ctx.getPackageName();
    
    // add common info
    intent.putExtra(ZMM_SDK_VERSION, SdkConfig.SDK_VERSION);
    intent.putExtra(ZMM_APP_PACKAGE, appPackage);
    intent.putExtra(ZMM_CONTENT, req.content);

    // 获取签名值
    Logger2.log("SDK.MMessageAct , send checkSum:" + Md5Util.checkSum(req.content, SdkConfig.SDK_VERSION, appPackage).length);
    // The checksum is the 32 ASCII bytes of a lowercase hex MD5, derived from the same content,
    // version and package values sent alongside it.
    intent.putExtra(ZM_CHECK_SUM, Md5Util.checkSum(req.content, SdkConfig.SDK_VERSION, appPackage));
    // With -1 the two flags are added to the new intent; any other value, including 0, is set as
    // the whole flag set.
    if (req.flags == -1) {
      intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    } else {
      intent.setFlags(req.flags);
    }
    
    // Any exception from starting the activity, such as ActivityNotFoundException when no matching
    // receiver exists, is caught and reported as false.
    try {
      ctx.startActivity(intent);
    } catch (Exception ex) {
      Logger2.logFormat("SDK.MMessageAct , send fail, ex = %s", ex.getMessage());
      return false;
    }
    
    Logger2.log("SDK.MMessageAct , send zm message , intent = " + intent);
    
    return true;
  }
  
  /**
   * Receivers find the common fields only under these exact key strings.
   */
  private static final String ZMM_SDK_VERSION = "_zmmessage_sdkVersion";
  private static final String ZMM_APP_PACKAGE = "_zmmessage_appPackage";
  private static final String ZMM_CONTENT = "_zmmessage_content";
  private static final String ZM_CHECK_SUM = "_zmmessage_checksum";

  private static final String AUTH_RECEIVE_ACTIVITY = "com.zallarixCC2.auth.activity.AuthReceiveActivity"; //默认的消息接收者Activity

  public static class MessageRequest {
    public String targetPackage; // 接收者的应用包名，必填
    public String targetClassName; // 接收者Activity的类名，为空时使用默认值
    public String content; // 消息内容

    public Bundle extras;
    /**
     * -1 is the sentinel for the default flags handled in send.
     */
    public int flags = -1;//flags参数为-1代表使用默认flag
  }

}
