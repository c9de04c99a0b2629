/*
 * Token for a publish that also exposes the message being delivered.
 */
package com.zallarix.pushservice.org.eclipse.paho.client.mqttv3;

public abstract interface IMqttDeliveryToken
  extends IMqttToken
{
  public abstract MqttMessage getMessage()
    throws MqttException;
}
