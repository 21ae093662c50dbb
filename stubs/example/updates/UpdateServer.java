package example.updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app's update server (updates.example, a reserved name that never resolves):
 * a local HTTP server on 127.0.0.1. POST /package/android/update.php with app_version answers
 * {"operation": 1, "url": ".../download/<archive>"} when the given latest version is newer,
 * else {"operation": 0, "url": ""}; GET /download/<archive> serves the archive file.
 * Point the app at it with the "updateUrl" setting (see UpdateChecker).
 * Run: java example.updates.UpdateServer PORT LATEST_VERSION ARCHIVE
 */
public class UpdateServer {
    private final HttpServer server;
    private final String latestVersion;
    private final File archive;

    public UpdateServer(int port, String latestVersion, File archive) throws IOException {
        this.latestVersion = latestVersion;
        this.archive = archive;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/package/android/update.php", this::check);
        server.createContext("/download/", this::download);
        server.start();
    }

    /** The URL the "updateUrl" setting takes. */
    public String checkUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/package/android/update.php";
    }

    public void stop() {
        server.stop(0);
    }

    private void check(HttpExchange ex) throws IOException {
        String version = "";
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("app_version")) version = URLDecoder.decode(kv[1], "UTF-8");
        }
        boolean newer = compare(latestVersion, version) > 0;
        String url = newer ? "http://127.0.0.1:" + server.getAddress().getPort() + "/download/" + archive.getName() : "";
        reply(ex, ("{\"operation\": " + (newer ? 1 : 0) + ", \"url\": \"" + url + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/download/" + archive.getName()) || !archive.isFile()) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        reply(ex, Files.readAllBytes(archive.toPath()));
    }

    private static void reply(HttpExchange ex, byte[] data) throws IOException {
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); a missing or odd part counts 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(num(x, i), num(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void main(String[] args) throws IOException {
        UpdateServer s = new UpdateServer(Integer.parseInt(args[0]), args[1], new File(args[2]));
        System.out.println("update check at " + s.checkUrl());
    }
}
