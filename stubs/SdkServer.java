/*
 * Stand-in for the SDK's server, on loopback: accepts every report and log, and prints each
 * request with its fields. Start: java stubs/SdkServer.java PORT
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class SdkServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/sdk/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            StringBuilder line = new StringBuilder(exchange.getRequestURI().getPath());
            for (String pair : body.toString("UTF-8").split("&")) {
                line.append("  ").append(URLDecoder.decode(pair, "UTF-8"));
            }
            System.out.println(line);
            byte[] answer = (exchange.getRequestURI().getPath().endsWith("/report")
                    ? "{\"code\":200,\"msg\":\"ok\",\"price\":0}" : "{\"code\":200,\"msg\":\"ok\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("SDK server stand-in on " + server.getAddress());
    }
}
