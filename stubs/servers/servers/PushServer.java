/*
 * Keeps the state that ties the HTTP side to the broker: register hands out a device id and key (a
 * repeated deviceName gets the same id; a new name is numbered by the map's size, so the first is
 * device-1), and joinGroup files the device under the group and creates the group's key on its
 * first join. push() looks the target up in those maps, so it throws for an id that has neither
 * registered nor had a successful join. start() must run before any other call: it reserves a free
 * port by opening and closing a probe socket, then hands that port to Moquette, whose intercept
 * handler records each subscription as "clientId topicFilter" for subscribed(). The HTTP handler
 * serialises its answers through the synchronized answer(), and a null answer becomes a 404 with
 * no body.
 */
package servers;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement for the push server that the app's own push service talks to (aps / push.service.example): an HTTP API
 * on 127.0.0.1 (GET /api/register?deviceName=, /dns?id=, /api/joinGroup and /api/quitGroup ?deviceId=&groupId=) and
 * an embedded MQTT 3.1.1 broker (Moquette) on 127.0.0.1, whose tcp:// URL /dns gives. Each device and group gets its
 * own AES key. push() sends a message to a device (topic personal_id) or a group (group_id): the content msgpack-encoded
 * (style 1) or as is (style 2), AES/CBC-encrypted with that key, in a msgpack PushMessage map, as the service decodes
 * it; sync() sends the forced re-sync control message. start() returns the API's base URL.
 */
public class PushServer {
    private final Map<String, String> idsByName = new ConcurrentHashMap<>();
    private final Map<String, String> keys = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> members = new ConcurrentHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> subscriptions = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private Server broker;
    private int mqttPort;

    public String start() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            mqttPort = probe.getLocalPort();
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(mqttPort));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("immediate_buffer_flush", "true");
        org.apache.log4j.Logger.getRootLogger().addAppender(new org.apache.log4j.varia.NullAppender());
        broker = new Server();
        broker.startServer(new MemoryConfig(config), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "PushServer";
            }

            @Override
            public void onSubscribe(InterceptSubscribeMessage message) {
                subscriptions.add(message.getClientID() + " " + message.getTopicFilter());
            }

            @Override
            public void onUnsubscribe(InterceptUnsubscribeMessage message) {
                subscriptions.remove(message.getClientID() + " " + message.getTopicFilter());
            }

            @Override
            public void onSessionLoopError(Throwable error) {
            }
        }));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        broker.stopServer();
    }

    /** The requests received, as "path?query". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Whether the MQTT client clientId (a device id) is subscribed to topic. */
    public boolean subscribed(String clientId, String topic) {
        return subscriptions.contains(clientId + " " + topic);
    }

    /** The devices in a group. */
    public Set<String> members(String groupId) {
        return members.getOrDefault(groupId, Collections.emptySet());
    }

    /** Drops the MQTT connection of a device, as a network failure would. */
    public void disconnect(String deviceId) {
        broker.disconnectClient(deviceId);
    }

    /** Pushes to a device or a group: style 1 takes the JSON of a CommonContentMessage, style 2 any text. */
    public void push(String target, String packageName, int style, String content) throws Exception {
        boolean group = members.containsKey(target);
        String key = keys.get(target);
        if (key == null) {
            throw new IllegalArgumentException("no device or group " + target);
        }
        byte[] plain = style == 1 ? pack(new Gson().fromJson(content, Map.class)) : content.getBytes(StandardCharsets.UTF_8);
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new IvParameterSpec(iv));
        Map<String, Object> message = message(packageName, 1, target);
        message.put("style", style);
        message.put("isGroup", group);
        message.put("iv", Base64.getEncoder().encodeToString(iv));
        message.put("payload", cipher.doFinal(plain));
        publish((group ? "group_" : "personal_") + target, pack(message));
    }

    /** Tells a device to register again and re-sync its groups (control message, action 3). */
    public void sync(String deviceId, String packageName) throws Exception {
        Map<String, Object> message = message(packageName, 2, deviceId);
        message.put("action", 3);
        publish("personal_" + deviceId, pack(message));
    }

    private static Map<String, Object> message(String packageName, int type, String targetId) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("packageName", packageName);
        message.put("type", type);
        message.put("targetId", targetId);
        message.put("date", System.currentTimeMillis());
        return message;
    }

    private void publish(String topic, byte[] bytes) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false).qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(bytes)).build(), "PushServer");
    }

    private static byte[] pack(Map<?, ?> map) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Packer packer = new MessagePack().createPacker(out);
        packer.writeMapBegin(map.size());
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            packer.write(entry.getKey());
            packer.write(entry.getValue());
        }
        packer.writeMapEnd();
        return out.toByteArray();
    }

    private String newKey() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(path + "?" + query);
            Map<String, String> params = new HashMap<>();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String body = answer(path, params);
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private synchronized String answer(String path, Map<String, String> params) {
        String deviceId = params.get("deviceId");
        String groupId = params.get("groupId");
        Map<String, Object> reply = new LinkedHashMap<>();
        switch (path) {
            case "/api/register":
                String name = params.get("deviceName");
                String id = idsByName.computeIfAbsent(name, n -> "device-" + (idsByName.size() + 1));
                keys.computeIfAbsent(id, i -> newKey());
                List<Map<String, String>> groups = new ArrayList<>();
                members.forEach((group, devices) -> {
                    if (devices.contains(id)) {
                        groups.add(Map.of("id", group, "encryptionKey", keys.get(group)));
                    }
                });
                reply.put("deviceId", id);
                reply.put("encryptionKey", keys.get(id));
                reply.put("groups", groups);
                return new Gson().toJson(reply);
            case "/dns":
                return keys.containsKey(String.valueOf(params.get("id"))) ? "tcp://127.0.0.1:" + mqttPort : null;
            case "/api/joinGroup":
            case "/api/quitGroup":
                boolean join = path.endsWith("joinGroup");
                reply.put("success", keys.containsKey(String.valueOf(deviceId)) && groupId != null && !groupId.isEmpty());
                reply.put("id", groupId);
                if (!(Boolean) reply.get("success")) {
                    reply.put("error", "unknown device or group");
                } else if (join) {
                    members.computeIfAbsent(groupId, g -> ConcurrentHashMap.newKeySet()).add(deviceId);
                    reply.put("encryptionKey", keys.computeIfAbsent(groupId, g -> newKey()));
                } else {
                    members.getOrDefault(groupId, Collections.emptySet()).remove(deviceId);
                }
                return new Gson().toJson(reply);
            default:
                return null;
        }
    }
}
