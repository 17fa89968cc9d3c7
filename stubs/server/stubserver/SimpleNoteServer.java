/*
 * Stand-in for the app's update and feedback server, which can't be had: a small working
 * replacement on the JDK's HttpServer, bound to 127.0.0.1.
 *   GET  /SimpleNote/update?version_code=N  offers the latest version given at start when it is above N
 *   GET  /SimpleNote/apk/NAME               the apk file given at start, with its Content-Length
 *   POST /SimpleNote/feedback               appends the posted content to the feedback file, a line each
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class SimpleNoteServer {

    private final int latestVersionCode;
    private final String latestVersionName;
    private final String updateContent;
    private final File apk;
    private final File feedbackFile;
    private HttpServer server;
    private String baseUrl;

    /**
     * @param apk the file that an offered update downloads; null when none is offered
     */
    public SimpleNoteServer(int latestVersionCode, String latestVersionName, String updateContent, File apk,
                            File feedbackFile) {
        this.latestVersionCode = latestVersionCode;
        this.latestVersionName = latestVersionName;
        this.updateContent = updateContent;
        this.apk = apk;
        this.feedbackFile = feedbackFile;
    }

    /**
     * starts on a free port of 127.0.0.1
     * @return the address that the app's server setting takes, like http://127.0.0.1:PORT/SimpleNote/
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/SimpleNote/";
        server.createContext("/SimpleNote/update", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                update(exchange);
            }
        });
        server.createContext("/SimpleNote/apk/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (apk == null || !exchange.getRequestURI().getPath().endsWith("/" + apk.getName())) {
                    send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
                }
            }
        });
        server.createContext("/SimpleNote/feedback", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                feedback(exchange);
            }
        });
        server.start();
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void update(HttpExchange exchange) throws IOException {
        String versionCode = formValue(exchange.getRequestURI().getRawQuery(), "version_code");
        String json;
        if (versionCode != null && latestVersionCode > Integer.parseInt(versionCode)) {
            json = "{\"code\":1,\"message\":\"a newer version is out\",\"result\":{\"version_name\":"
                    + quote(latestVersionName) + ",\"update_url\":" + quote(baseUrl + "apk/" + apk.getName())
                    + ",\"update_content\":" + quote(updateContent) + "}}";
        } else {
            json = "{\"code\":0,\"message\":\"this is the latest version\"}";
        }
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void feedback(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        InputStream in = exchange.getRequestBody();
        String content = formValue(new String(in.readAllBytes(), StandardCharsets.UTF_8), "content");
        if (content == null) {
            send(exchange, 400, "application/json", "{\"code\":0,\"message\":\"no content\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (this) {
            Files.write(feedbackFile.toPath(), (content.replace("\n", " ") + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        send(exchange, 200, "application/json", "{\"code\":1,\"message\":\"success\"}".getBytes(StandardCharsets.UTF_8));
    }

    /** the decoded value of key in a form or query string, null when it is absent */
    private static String formValue(String form, String key) {
        if (form == null) {
            return null;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(key)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char ch : text.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                quoted.append('\\').append(ch);
            } else if (ch < 0x20) {
                quoted.append(String.format("\\u%04x", (int) ch));
            } else {
                quoted.append(ch);
            }
        }
        return quoted.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
