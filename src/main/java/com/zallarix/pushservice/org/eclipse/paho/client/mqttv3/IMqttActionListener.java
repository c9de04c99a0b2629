/*
 * Callback for the outcome of an asynchronous MQTT action, identified by its token.
 */
package com.zallarix.pushservice.org.eclipse.paho.client.mqttv3;

public abstract interface IMqttActionListener
{
  public abstract void onSuccess(IMqttToken paramIMqttToken);
  
  public abstract void onFailure(IMqttToken paramIMqttToken, Throwable paramThrowable);
  
  public abstract void onNotExecuted(IMqttToken paramIMqttToken);
}
