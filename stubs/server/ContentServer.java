/*
 * Stand-in for the app's content server (the dispatch URL "durl" and the x-action URL "xurl").
 * JDK only, bound to 127.0.0.1. It serves the screens' files from a folder and answers the
 * x-actions posted to /x; it records every POST's form fields in ContentServer.received and its
 * body in ContentServer.bodies.
 *
 * Run:     java stubs/server/ContentServer.java [folder] [port]   (defaults: stubs/server/content 8360)
 * In-process: ContentServer s = ContentServer.start(folder, port); ... s.stop();
 *
 * GET or POST /<path>  -> the bytes of <folder>/<path> (query string ignored), 404 when absent.
 * GET or POST /x       -> the x-action answer by the field "act" (form field, else query parameter):
 *     getfile (query path=..)   -> the bytes of that file, as above
 *     installdone               -> <x><cfg/><ga><a>installsaved</a></ga></x>
 *     purchase (product, receipt) -> <x><cfg/><ga><a>activateProduct:uses:until:receipt:</a>
 *                                    <pr>PRODUCT|-1|2100-01-01 00:00:00|RECEIPT</pr></ga></x>
 *     ACT with a file x/ACT.xml in the folder -> that file
 *     anything else             -> <x><cfg/></x>
 */

package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ContentServer {

    /** The path of every request received, in order. */
    public static final List<String> requested = Collections.synchronizedList(new ArrayList<String>());

    /** One map per POST received (its form fields, or "body" when not multipart), in order. */
    public static final List<Map<String, String>> received =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** The raw body of every POST received (one char per byte), in order. */
    public static final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());

    private final File folder;
    private final HttpServer server;
    private final ExecutorService executor;

    private ContentServer(File folder, HttpServer server, ExecutorService executor) {
        this.folder = folder;
        this.server = server;
        this.executor = executor;
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "stubs/server/content");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8360;
        final ContentServer s = start(folder, port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("ContentServer listening on http://127.0.0.1:" + s.getPort()
                + "/ serving " + s.getFolder().getPath());
    }

    /** Starts serving folder on 127.0.0.1:port (0 picks a free port, see getPort()). */
    public static ContentServer start(File folder, int port) throws IOException {
        File dir = folder.getAbsoluteFile().getCanonicalFile();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService exec = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ContentServer");
            t.setDaemon(true);
            return t;
        });
        ContentServer s = new ContentServer(dir, http, exec);
        http.createContext("/", s::handle);
        http.setExecutor(exec);
        http.start();
        return s;
    }

    /** Stops listening and ends the worker threads. */
    public void stop() {
        server.stop(0);
        executor.shutdown();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public File getFolder() {
        return folder;
    }

    // ---- requests

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equalsIgnoreCase(method);
            if (!post && !"GET".equalsIgnoreCase(method)) {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            requested.add(path);
            Map<String, String> fields = new LinkedHashMap<String, String>();
            if (post) {
                byte[] body = readAll(ex.getRequestBody());
                bodies.add(new String(body, StandardCharsets.ISO_8859_1));
                fields = parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body);
                received.add(Collections.unmodifiableMap(fields));
            }
            if (path.equals("/x") || path.equals("/x/")) {
                Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
                String act = fields.containsKey("act") ? fields.get("act") : query.get("act");
                if ("getfile".equals(act)) {
                    String file = fields.containsKey("path") ? fields.get("path") : query.get("path");
                    serveFile(ex, file == null ? "" : file);
                } else if (act != null && new File(folder, "x/" + act + ".xml").isFile()) {
                    // the answer that the content folder holds for this act
                    serveFile(ex, "x/" + act + ".xml");
                } else {
                    send(ex, 200, "text/xml; charset=utf-8", xAnswer(act, fields).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                serveFile(ex, path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String xAnswer(String act, Map<String, String> fields) {
        if ("installdone".equals(act)) {
            return "<x><cfg/><ga><a>installsaved</a></ga></x>";
        }
        if ("purchase".equals(act)) {
            String product = fields.containsKey("product") ? fields.get("product") : "";
            String receipt = fields.containsKey("receipt") ? fields.get("receipt") : "";
            return "<x><cfg/><ga><a>activateProduct:uses:until:receipt:</a><pr>" + xml(product)
                    + "|-1|2100-01-01 00:00:00|" + xml(receipt) + "</pr></ga></x>";
        }
        return "<x><cfg/></x>";
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String rel = path;
        while (rel.startsWith("/")) rel = rel.substring(1);
        File f = new File(folder, rel).getCanonicalFile();
        boolean inside = f.getPath().startsWith(folder.getPath() + File.separator);
        if (rel.isEmpty() || !inside || !f.isFile()) {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".xml")) return "text/xml";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- bodies

    /**
     * multipart/form-data -> its fields; anything else -> {"body": the raw body}.
     * The body is split on every "--B" and each chunk is read on its own; the "--" after the
     * closing "--B--" is no part. A file part is recorded as "<file NAME, N bytes>".
     */
    static Map<String, String> parseBody(String contentType, byte[] body) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        String boundary = boundaryOf(contentType);
        if (boundary == null) {
            fields.put("body", new String(body, StandardCharsets.UTF_8));
            return fields;
        }
        // ISO-8859-1 maps bytes 1:1 to chars, so positions in the string are positions in the bytes.
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = 0;
        while (pos <= raw.length()) {
            int next = raw.indexOf(delimiter, pos);
            String chunk = raw.substring(pos, next < 0 ? raw.length() : next);
            readPart(chunk, fields);
            if (next < 0) break;
            pos = next + delimiter.length();
        }
        return fields;
    }

    private static void readPart(String chunk, Map<String, String> fields) {
        if (chunk.startsWith("--")) chunk = chunk.substring(2);      // after a closing "--B--"
        if (chunk.startsWith("\r\n")) chunk = chunk.substring(2);    // end of the boundary line
        if (chunk.endsWith("\r\n")) chunk = chunk.substring(0, chunk.length() - 2); // before the next boundary
        int headerEnd = chunk.indexOf("\r\n\r\n");
        if (headerEnd < 0) return;
        String headers = chunk.substring(0, headerEnd);
        String name = headerParam(headers, "name");
        if (name == null) return;
        String value = chunk.substring(headerEnd + 4);
        String filename = headerParam(headers, "filename");
        if (filename != null) {
            fields.put(name, "<file " + filename + ", " + value.length() + " bytes>");
        } else {
            fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** The value of key="..." in the Content-Disposition header of the part. */
    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String item : line.substring(line.indexOf(':') + 1).split(";")) {
                String t = item.trim();
                if (t.startsWith(key + "=")) {
                    String v = t.substring(key.length() + 1);
                    if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                    return v;
                }
            }
        }
        return null;
    }

    private static String boundaryOf(String contentType) {
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data")) return null;
        for (String item : contentType.split(";")) {
            String t = item.trim();
            if (t.toLowerCase().startsWith("boundary=")) {
                String b = t.substring("boundary=".length());
                if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
                return b.isEmpty() ? null : b;
            }
        }
        return null;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (rawQuery == null) return q;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String xml(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
