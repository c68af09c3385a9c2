/*
 * Wraps one asynchronous MQTT 3 client for a fixed broker and offers connect, disconnect, publish
 * and subscribe calls on it. Each call sends its request and returns at once. The outcome is only
 * printed to standard output from a completion callback, so callers get no result or error back.
 * Because connect does not wait for the broker's answer, a publish or subscribe made right after
 * it may run before the session is up.
 */
package com.zenleno.www.mqtt;

import com.hivemq.client.mqtt.MqttClient;
import com.hivemq.client.mqtt.datatypes.MqttQos;
import com.hivemq.client.mqtt.mqtt3.Mqtt3AsyncClient;
import com.hivemq.client.mqtt.mqtt3.message.connect.connack.Mqtt3ConnAck;
import com.hivemq.client.mqtt.mqtt3.message.publish.Mqtt3Publish;
import com.hivemq.client.mqtt.mqtt3.message.subscribe.suback.Mqtt3SubAck;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public class MqttHelper {

    /**
     * Shared by every method; it is set once in the constructor and never replaced, so all calls
     * act on the same session.
     */
    private Mqtt3AsyncClient mqttClient;

    /**
     * Builds the client without opening a connection. A random UUID gives each instance its own
     * client identifier, and 1883 is the standard unencrypted MQTT port.
     */
    public MqttHelper() {
        // Initialize the MQTT client
        mqttClient = MqttClient.builder()
                .useMqttVersion3()
                .identifier(UUID.randomUUID().toString())
                .serverHost("broker.example")
                .serverPort(1883)
                .buildAsync();
    }

    public void connect() {
        CompletableFuture<Mqtt3ConnAck> connAckFuture = mqttClient.connectWith()
                .send();

        connAckFuture.whenComplete((ack, e) -> {
            if (e != null) {
                System.out.println("Failed to connect to MQTT broker: " + e.getMessage());
            } else {
                System.out.println("Connected to MQTT broker");
            }
        });
    }

    public void disconnect() {
        CompletableFuture<Void> disconnectFuture = mqttClient.disconnect();

        disconnectFuture.whenComplete((v, e) -> {
            if (e != null) {
                System.out.println("Failed to disconnect: " + e.getMessage());
            } else {
                System.out.println("Disconnected from MQTT broker");
            }
        });
    }

    /**
     * Sends with QoS 1 (at least once), so a subscriber may see the same message twice. A null
     * payload throws here, before anything is sent.
     */
    public void publishMessage(String topic, String payload) {
        CompletableFuture<Mqtt3Publish> publishFuture = mqttClient.publishWith()
                .topic(topic)
                .qos(MqttQos.AT_LEAST_ONCE)
                .payload(payload.getBytes(StandardCharsets.UTF_8))
                .send();

        publishFuture.whenComplete((publish, e) -> {
            if (e != null) {
                System.out.println("Failed to publish message: " + e.getMessage());
            } else {
                System.out.println("Message published to topic: " + topic + ", Payload: " + payload);
            }
        });
    }

    /**
     * The callback is tied to this subscription, so each matching message is decoded as UTF-8 and
     * printed with the filter string that was passed in, not the topic the message actually
     * arrived on.
     */
    public void subscribe(String topic) {
        CompletableFuture<Mqtt3SubAck> subAckFuture = mqttClient.subscribeWith()
                .topicFilter(topic)
                .qos(MqttQos.AT_LEAST_ONCE)
                .callback(publish -> {
                    String payload = new String(publish.getPayloadAsBytes(), StandardCharsets.UTF_8);
                    System.out.println("Message received from topic " + topic + ": " + payload);
                })
                .send();

        subAckFuture.whenComplete((ack, e) -> {
            if (e != null) {
                System.out.println("Failed to subscribe: " + e.getMessage());
            } else {
                System.out.println("Subscribed to topic: " + topic);
            }
        });
    }
}
