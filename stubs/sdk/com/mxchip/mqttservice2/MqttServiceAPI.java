package com.mxchip.mqttservice2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the MXCHIP SDK's MQTT service, handing on to Eclipse Paho. The broker is
 * tcp://host:port unless the system property mqtt.broker names another. Listener calls arrive on
 * the main thread: ("status", "Connected"), ("status", "Lost"), ("status", "Connect Exception"),
 * and for each message ("payload", "{\"payload\":" + body + "}"), the body being the message bytes
 * as ISO-8859-1 text. Commands are sent as UTF-8 text.
 */
public class MqttServiceAPI {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private MqttClient client;
	private MqttServiceListener listener;
	private boolean receiving;

	public MqttServiceAPI(Context context) {
	}

	public void startMqttService(final String host, final String port, final String user,
			final String password, final String clientId, final String topic,
			MqttServiceListener serviceListener) {
		listener = serviceListener;
		receiving = true;
		work(new Runnable() {
			@Override
			public void run() {
				String broker = System.getProperty("mqtt.broker", "tcp://" + host + ":" + port);
				try {
					client = new MqttClient(broker, clientId, new MemoryPersistence());
					client.setCallback(new MqttCallback() {
						@Override
						public void connectionLost(Throwable cause) {
							report("status", "Lost");
						}

						@Override
						public void messageArrived(String t, MqttMessage message) {
							String body = new String(message.getPayload(), StandardCharsets.ISO_8859_1);
							report("payload", "{\"payload\":" + body + "}");
						}

						@Override
						public void deliveryComplete(IMqttDeliveryToken token) {
						}
					});
					MqttConnectOptions options = new MqttConnectOptions();
					options.setCleanSession(true);
					options.setUserName(user);
					options.setPassword(password == null ? new char[0] : password.toCharArray());
					client.connect(options);
					client.subscribe(topic, 0);
					report("status", "Connected");
				} catch (MqttException e) {
					report("status", "Connect Exception");
				}
			}
		});
	}

	public void subscribe(final String topic, final int qos) {
		work(new Runnable() {
			@Override
			public void run() {
				try {
					if (client != null && client.isConnected()) {
						client.subscribe(topic, qos);
					}
				} catch (MqttException e) {
					report("status", "Connect Exception");
				}
			}
		});
	}

	public void unsubscribe(final String topic) {
		work(new Runnable() {
			@Override
			public void run() {
				try {
					if (client != null && client.isConnected()) {
						client.unsubscribe(topic);
					}
				} catch (MqttException ignored) {
					// the link is going away anyway
				}
			}
		});
	}

	public void publishCommand(final String topic, final String command, final int qos,
			final boolean retained) {
		work(new Runnable() {
			@Override
			public void run() {
				try {
					if (client != null && client.isConnected()) {
						client.publish(topic, command.getBytes(StandardCharsets.UTF_8), qos, retained);
					}
				} catch (MqttException e) {
					report("status", "Lost");
				}
			}
		});
	}

	/** Stops handing messages to the listener. */
	public void stopRecvMessage() {
		receiving = false;
	}

	public void stopMqttService() {
		receiving = false;
		work(new Runnable() {
			@Override
			public void run() {
				try {
					if (client != null && client.isConnected()) {
						client.disconnect();
					}
					if (client != null) {
						client.close();
					}
				} catch (MqttException ignored) {
					// already closed
				}
			}
		});
		worker.shutdown();
	}

	/** Runs a call on the link's thread; calls after stopMqttService are dropped. */
	private void work(Runnable call) {
		if (!worker.isShutdown()) {
			worker.execute(call);
		}
	}

	private void report(final String msgType, final String messages) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (receiving) {
					listener.onMqttReceiver(msgType, messages);
				}
			}
		});
	}
}
