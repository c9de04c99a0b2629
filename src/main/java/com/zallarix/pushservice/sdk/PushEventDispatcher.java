/*
 * Forwards push events to the app's PushEventHandler, which it creates by reflection from a class
 * name kept in shared preferences. Each dispatch method calls initHandler first. When no handler
 * can be made, the event is dropped, and a common message gets default NotificationParams instead.
 * The handler and a failure flag are static, so one instance serves every receiver in the process.
 */
package com.zallarix.pushservice.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.log.PushLog;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

public class PushEventDispatcher {
  private static PushEventHandler eventHandler;
  /**
   * Set once instantiation throws, and initHandler then never retries for the life of the process.
   * A missing class name does not set it, so that case is retried on each dispatch.
   */
  private static boolean initFailed;

  private static boolean initHandler(Context context) {
    if (eventHandler == null && !initFailed) {
      // Mode 4 is MODE_MULTI_PROCESS, matching the other readers of this store.
      SharedPreferences sharedPreferences = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", 4);
      String fullyQualifiedRegistrarName = sharedPreferences.getString("KEY_EVENT_HANDLER_CLASS_NAME", null);
      
      if (fullyQualifiedRegistrarName != null) {
        try {
          // newInstance needs an accessible no-argument constructor, which is what the first two
          // catch branches report.
          eventHandler = (PushEventHandler) Class.forName(fullyQualifiedRegistrarName).newInstance();
          return true;
        } catch (InstantiationException ex) {
          initFailed = true;
          PushLog.error("Your PushEventHandler should have a public constructor with no parameters");
          return false;
        } catch (IllegalAccessException ex) {
          initFailed = true;
          PushLog.error("Your PushEventHandler should have a public constructor with no parameters");
          return false;
        } catch (ClassNotFoundException ex) {
          initFailed = true;
          PushLog.error("PushEventHandler not found. This is probably due to a change in the name of your PushEventHandler. Never change the class name or obscure this class in production!");
          return false;
        }
      }
      PushLog.error("Client not registered yet. Please bind application before sending push messages.");
      return false;

    }
    // Reached when a handler already exists or an earlier attempt failed; the result is true only
    // in the first case.
    return eventHandler != null;
  }

  public static void dispatchBindSuccess(BoundApplicationInfo info, Context context) {
    PushLog.infoTagged("ZallarixPushProxy", "onBindApplicationSuccess, info: "+info.deviceId);
    if (initHandler(context))
      eventHandler.onBindSuccessEvent(info, context);
  }

  static void dispatchClickMessage(Bundle extras, PushMessage pushMessage,Context context) {  
    PushLog.infoTagged("ZallarixPushProxy", "onClickCommonMessageEvent");
    if (initHandler(context))
      eventHandler.onClickCommonMessageEvent(extras, pushMessage,context);
  }

  public static NotificationParams dispatchReceiveCommon(PushMessage pushMessage, Context context) {
    if (initHandler(context)) {
      return eventHandler.onReceiveCommonMessageEvent(pushMessage, context);
    }else{
		return  new NotificationParams();
	}
  }


  public static void dispatchCustomMessage(PushMessage pushMessage, Context context) {
    if (initHandler(context))
      eventHandler.onReceiveCustomMessageEvent(pushMessage, context);
  }

	public static String getSdkVersion(){
		return "1.19.0";
	}

}
