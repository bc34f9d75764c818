// Stand-in for the theme server, which can't be had here: a small HTTP server on this machine that
// builds the theme list from a folder of theme zips (each holding bg.png) and serves the files.
// GET /themes      -> {"themlist":[{id,name,preview,theme,error_color,press_color}]}, one entry a zip,
//                     ids numbered 1, 2, ... in file-name order, name = file name without ".zip"
// GET /files/X.zip -> the zip; GET /preview/X.zip -> the bg.png inside it
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ThemeServer {
    private final File folder;
    private HttpServer server;

    public ThemeServer(File folder) {
        this.folder = folder;
    }

    /** Starts on a free loopback port and returns the base URL, e.g. "http://127.0.0.1:40123". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        try {
            if (path.equals("/themes")) {
                body = themeList().getBytes("UTF-8");
            } else if (path.startsWith("/files/")) {
                File zip = zipFile(path.substring("/files/".length()));
                body = zip == null ? null : Files.readAllBytes(zip.toPath());
            } else if (path.startsWith("/preview/")) {
                File zip = zipFile(path.substring("/preview/".length()));
                body = zip == null ? null : readEntry(zip, "bg.png");
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private String themeList() throws JSONException {
        File[] zips = folder.listFiles();
        JSONArray list = new JSONArray();
        if (zips != null) {
            Arrays.sort(zips);
            int id = 1;
            for (File zip : zips) {
                if (!zip.getName().endsWith(".zip")) {
                    continue;
                }
                JSONObject theme = new JSONObject();
                theme.put("id", String.valueOf(id++));
                theme.put("name", zip.getName().substring(0, zip.getName().length() - 4));
                theme.put("preview", baseUrl() + "/preview/" + zip.getName());
                theme.put("theme", baseUrl() + "/files/" + zip.getName());
                theme.put("error_color", "#FFE53935");
                theme.put("press_color", "#FF43A047");
                list.put(theme);
            }
        }
        return new JSONObject().put("themlist", list).toString();
    }

    private File zipFile(String name) {
        File zip = new File(folder, name);
        return zip.isFile() && zip.getParentFile().equals(folder) ? zip : null;
    }

    private static byte[] readEntry(File zip, String name) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            ZipEntry entry = zipFile.getEntry(name);
            if (entry == null) {
                return null;
            }
            InputStream in = zipFile.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            zipFile.close();
        }
    }
}
