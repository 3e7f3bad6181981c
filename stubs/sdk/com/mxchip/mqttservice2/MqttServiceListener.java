package com.mxchip.mqttservice2;

/**
 * Stand-in for the MXCHIP SDK's MQTT callback: msgType "status" with Connected, Lost or
 * Connect Exception, or "payload" with {"payload":<message>}.
 */
public interface MqttServiceListener {
	void onMqttReceiver(String msgType, String messages);
}
