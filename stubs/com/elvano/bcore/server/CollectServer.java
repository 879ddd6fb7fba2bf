/*
 * Stand-in for the collection server, which is not rebuilt here: a JDK HttpServer on loopback
 * that takes the device data that CollectHandler POSTs and answers
 * {"fingerprint_id": <md5 of the posted device fields>}.
 */
package com.elvano.bcore.server;

import com.elvano.uapm.utils.MD5Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class CollectServer {
    private final HttpServer server;
    /** Each body that was posted, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public CollectServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                received.add(body);
                String answer;
                int status = 200;
                try {
                    JSONObject device = new JSONObject(body);
                    device.remove("app_id");
                    answer = new JSONObject().put("fingerprint_id", MD5Utils.md5Hex(device.toString())).toString();
                } catch (Exception e) {
                    status = 400;
                    answer = "{}";
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }
}
