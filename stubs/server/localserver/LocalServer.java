/*
 * Stands in for the app's server API (`app.php`, reached through YJService), the cloud upload
 * storage (UpyUploadUtil, files read back from the image host) and the OCR service (BaiduOCR).
 * Plain JDK 17, listening on 127.0.0.1 only. It keeps what it is sent: users, images and review
 * state in memory, uploaded files under <data>/files. OCR is handed to Debian's tesseract.
 *
 * Run alone (single-file source launch):
 *   java stubs/server/localserver/LocalServer.java --port 8765 --admin 1 --data /tmp/sylario-server
 * (--admin may repeat or hold comma-separated user ids; --port 0 picks a free port.) It prints
 * "listening on http://127.0.0.1:PORT" when ready. Point the app at it with the settings
 * sylario.api=http://127.0.0.1:PORT/app.php, sylario.images=http://127.0.0.1:PORT,
 * sylario.upload=http://127.0.0.1:PORT/upload, sylario.ocr=http://127.0.0.1:PORT/ocr.
 * From Java: LocalServer s = LocalServer.start(0, adminIds, dataDir); s.port(); s.stop();
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class LocalServer {

    static final int PENDING = 0, APPROVED = 1, REJECTED = -1;

    static class Image {
        long id;
        String imageUrl, mimetype, description, ctime, userName;
        long fileSize, frames, width, height;
        int thumb, shares, state = PENDING;
        boolean ignored;
        List<String> tags = new ArrayList<>();

        Map<String, Object> json(String tag) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", id);
            m.put("image_url", imageUrl);
            m.put("file_size", fileSize);
            m.put("image_frames", frames);
            m.put("image_width", width);
            m.put("image_height", height);
            m.put("mimetype", mimetype);
            m.put("tag", tag);
            m.put("tagList", tags);
            m.put("description", description);
            m.put("thumb", thumb);
            m.put("ctime", ctime);
            m.put("user_name", userName);
            return m;
        }
    }

    private final HttpServer http;
    private final Set<Long> admins;
    private final Path files;
    private final Map<Long, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, Long> userKeys = new HashMap<>();
    private final Map<Long, Image> images = new LinkedHashMap<>();
    private long nextImageId = 1;
    private int nextFile;

    private LocalServer(int port, Set<Long> adminIds, Path dataDir) throws IOException {
        admins = new HashSet<>(adminIds);
        files = dataDir.resolve("files");
        Files.createDirectories(files);
        try (var s = Files.list(files)) {
            nextFile = 1 + s.map(p -> p.getFileName().toString().replaceAll("\\..*", ""))
                    .filter(n -> n.matches("\\d+")).mapToInt(Integer::parseInt).max().orElse(0);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public static LocalServer start(int port, Set<Long> adminIds, Path dataDir) throws IOException {
        return new LocalServer(port, adminIds, dataDir);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = 8765;
        Set<Long> admins = new HashSet<>();
        Path data = Paths.get(System.getProperty("java.io.tmpdir"), "sylario-server");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--data": data = Paths.get(args[i + 1]); break;
                case "--admin":
                    for (String a : args[i + 1].split(",")) if (!a.isBlank()) admins.add(Long.parseLong(a.trim()));
                    break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        LocalServer s = start(port, admins, data);
        System.out.println("listening on http://127.0.0.1:" + s.port());
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/upload")) {
                upload(ex, body);
            } else if (path.startsWith("/files/")) {
                serveFile(ex, decode(path.substring(7), false));
            } else if (path.equals("/ocr")) {
                sendJson(ex, 200, ocr(new String(body, StandardCharsets.ISO_8859_1)));
            } else if (path.startsWith("/app.php/")) {
                List<String> seg = new ArrayList<>();
                for (String s : path.substring(9).split("/")) seg.add(decode(s, false));
                Map<String, String> query = new HashMap<>();
                String raw = ex.getRequestURI().getRawQuery();
                if (raw != null) for (String kv : raw.split("&")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) query.put(decode(kv.substring(0, eq), true), decode(kv.substring(eq + 1), true));
                }
                Object answer;
                synchronized (this) {
                    answer = api(seg, query, new String(body, StandardCharsets.UTF_8));
                }
                if (answer == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else sendJson(ex, 200, answer);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static String decode(String s, boolean plusIsSpace) {
        return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange ex, int status, Object o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    // ---- app.php API ----

    /** Answers one API call; null means 404. Runs under the server's lock. */
    private Object api(List<String> seg, Map<String, String> q, String body) {
        String name = seg.isEmpty() ? "" : seg.get(0);
        switch (name) {
            case "list": {
                long bound = parseLong(q.get("lastId"));
                return list(visible().filter(i -> bound <= 0 || i.id < bound).limit(20), null);
            }
            case "listLarger": {
                long bound = parseLong(q.get("latestId"));
                return list(visible().filter(i -> i.id > bound).limit(20), null);
            }
            case "listRandom": {
                List<Image> all = visible().collect(Collectors.toList());
                Collections.shuffle(all);
                return list(all.stream().limit(20), null);
            }
            case "itemsbytag": {
                Map<String, Image> byTag = new LinkedHashMap<>();
                visible().forEach(i -> i.tags.forEach(t -> byTag.putIfAbsent(t, i)));
                List<Object> data = new ArrayList<>();
                byTag.forEach((t, i) -> data.add(i.json(t)));
                return listResponse(data);
            }
            case "listtag": {
                String tag = q.getOrDefault("tag", "");
                return listResponse(visible().filter(i -> i.tags.contains(tag))
                        .map(i -> i.json(tag)).collect(Collectors.toList()));
            }
            case "search": {
                List<String> words = new ArrayList<>();
                for (String w : (seg.size() > 1 ? seg.get(1) : "").trim().toLowerCase().split("\\s+")) if (!w.isEmpty()) words.add(w);
                return list(visible().filter(i -> words.stream().anyMatch(w -> (i.description != null
                        && i.description.toLowerCase().contains(w)) || i.tags.stream().anyMatch(t -> t.toLowerCase().contains(w)))), "");
            }
            case "hottags":
            case "tags": {
                Map<String, Integer> counts = new LinkedHashMap<>();
                visible().forEach(i -> i.tags.forEach(t -> counts.merge(t, 1, Integer::sum)));
                List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
                if (name.equals("hottags")) entries.sort((a, b) -> b.getValue() - a.getValue());
                List<Object> data = new ArrayList<>();
                for (Map.Entry<String, Integer> e : entries) data.add(map("tag", e.getKey(), "count", e.getValue()));
                return map("errcode", 0, "data", data);
            }
            case "register": {
                @SuppressWarnings("unchecked") Map<String, Object> info = (Map<String, Object>) Json.parse(body);
                String key = info.get("platform") + "\n" + info.get("userId");
                Long id = userKeys.get(key);
                if (id == null) {
                    id = (long) users.size() + 1;
                    userKeys.put(key, id);
                }
                info.put("id", id);
                info.put("errcode", 0);
                users.put(id, info);
                return info;
            }
            case "uploads":
            case "uploadshenhe": {
                Map<String, Object> user = users.get(parseLong(seg.size() > 1 ? seg.get(1) : ""));
                if (user == null) return map("errcode", -3, "code", -3);
                boolean direct = name.equals("uploadshenhe") && admins.contains(parseLong(seg.get(1)));
                Object list = ((Map<?, ?>) Json.parse(body)).get("images");
                for (Object o : list == null ? List.of() : (List<?>) list) {
                    Map<?, ?> m = (Map<?, ?>) o;
                    Image i = new Image();
                    i.id = nextImageId++;
                    i.imageUrl = (String) m.get("image_url");
                    i.fileSize = num(m.get("file_size"));
                    i.frames = num(m.get("image_frames"));
                    i.width = num(m.get("image_width"));
                    i.height = num(m.get("image_height"));
                    i.mimetype = (String) m.get("mimetype");
                    i.description = m.get("description") == null ? "" : (String) m.get("description");
                    i.ctime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                    i.userName = (String) user.get("nickname");
                    if (m.get("tagList") instanceof List) for (Object t : (List<?>) m.get("tagList")) i.tags.add(String.valueOf(t));
                    else if (m.get("tag") instanceof String) i.tags.addAll(Arrays.asList(((String) m.get("tag")).trim().split("\\s+")));
                    i.tags.removeIf(String::isEmpty);
                    if (direct) i.state = APPROVED;
                    images.put(i.id, i);
                }
                return map("errcode", 0, "code", 0);
            }
            case "getEdit2":
                return images.values().stream().filter(i -> i.state == PENDING).findFirst()
                        .map(i -> (Object) i.json(String.join(" ", i.tags))).orElse(null);
            case "shenhe": {
                if (seg.size() < 4) return null;
                if (!admins.contains(parseLong(seg.get(1)))) return map("errcode", -1, "code", -1);
                Image i = images.get(parseLong(seg.get(2)));
                int agree = (int) parseLong(seg.get(3));
                if (i == null || (agree != 123 && agree != -23)) return map("errcode", -2, "code", -2);
                if (agree == 123) {
                    Object d = body.isBlank() ? null : ((Map<?, ?>) Json.parse(body)).get("description");
                    if (d != null) i.description = (String) d;
                    i.state = APPROVED;
                } else {
                    i.state = REJECTED;
                }
                return map("errcode", 0, "code", 0);
            }
            case "isAdmin":
                return map("errcode", 0, "code", seg.size() > 1 && admins.contains(parseLong(seg.get(1))) ? 0 : -1);
            case "thumb":
            case "share": {
                Image i = images.get(parseLong(seg.size() > 1 ? seg.get(1) : ""));
                if (i == null) return map("errcode", -2, "code", -2);
                if (name.equals("thumb")) i.thumb++;
                else i.shares++;
                return map("errcode", 0, "code", 0);
            }
            case "ignore": {
                if (seg.size() < 3 || !admins.contains(parseLong(seg.get(1)))) return map("errcode", -1, "code", -1);
                Image i = images.get(parseLong(seg.get(2)));
                if (i == null) return map("errcode", -2, "code", -2);
                i.ignored = true;
                return map("errcode", 0, "code", 0);
            }
            default:
                return null;
        }
    }

    /** Approved, not ignored images, newest first. */
    private java.util.stream.Stream<Image> visible() {
        return images.values().stream().filter(i -> i.state == APPROVED && !i.ignored)
                .sorted((a, b) -> Long.compare(b.id, a.id));
    }

    /** tag null: the field stays null; "": the image's tags joined by spaces. */
    private static Map<String, Object> list(java.util.stream.Stream<Image> s, String tag) {
        return listResponse(s.map(i -> i.json(tag == null ? null : String.join(" ", i.tags))).collect(Collectors.toList()));
    }

    private static Map<String, Object> listResponse(List<?> data) {
        return map("errorcode", 0, "data", data);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : o instanceof String ? parseLong((String) o) : 0;
    }

    // ---- upload storage ----

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String ext = "bin";
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) if (kv.startsWith("ext=")) ext = decode(kv.substring(4), true);
        ext = ext.replaceAll("[^A-Za-z0-9]", "");
        if (ext.isEmpty()) ext = "bin";
        String name;
        synchronized (this) {
            name = (nextFile++) + "." + ext;
        }
        Path file = files.resolve(name);
        Files.write(file, body);
        String[] info = describe(file.toFile());
        if (info == null) {
            Files.deleteIfExists(file);
            send(ex, 400, "text/plain; charset=utf-8", "not a readable image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendJson(ex, 200, map("path", "/files/" + name, "file_size", String.valueOf(body.length), "mimetype", info[0],
                "image_frames", info[1], "image_width", info[2], "image_height", info[3]));
    }

    /** {mimetype, frames, width, height} read with ImageIO, or null when no reader takes the file. */
    private static String[] describe(File f) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
            Iterator<ImageReader> it = in == null ? Collections.emptyIterator() : ImageIO.getImageReaders(in);
            if (!it.hasNext()) return null;
            ImageReader r = it.next();
            try {
                r.setInput(in);
                boolean gif = r.getFormatName().equalsIgnoreCase("gif");
                return new String[]{r.getOriginatingProvider().getMIMETypes()[0],
                        String.valueOf(gif ? r.getNumImages(true) : 1),
                        String.valueOf(r.getWidth(0)), String.valueOf(r.getHeight(0))};
            } catch (Exception e) {
                return null;
            } finally {
                r.dispose();
            }
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = files.resolve(name).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String[] info = describe(file.toFile());
        send(ex, 200, info == null ? "application/octet-stream" : info[0], Files.readAllBytes(file));
    }

    // ---- OCR ----

    private static Map<String, Object> ocr(String form) throws IOException, InterruptedException {
        int at = form.startsWith("image=") ? 6 : form.indexOf("&image=") < 0 ? -1 : form.indexOf("&image=") + 7;
        int end = at < 0 ? -1 : form.indexOf('&', at);
        String value = at < 0 ? "" : form.substring(at, end < 0 ? form.length() : end);
        value = value.replace(' ', '+').replaceAll("\\s", "");
        Path tmp = Files.createTempFile("ocr", ".img");
        try {
            Files.write(tmp, Base64.getMimeDecoder().decode(value));
            String out = tesseract(tmp, "chi_sim+eng");
            if (out == null) out = tesseract(tmp, "eng");
            if (out == null) return map("errNum", -1, "errMsg", "tesseract failed", "retData", List.of());
            List<Object> words = new ArrayList<>();
            for (String line : out.split("\\R")) if (!line.isBlank()) words.add(map("word", line.trim()));
            return map("errNum", 0, "errMsg", "success", "retData", words);
        } finally {
            Files.deleteIfExists(tmp);
        }
    }

    /** tesseract's text for the file, or null when it fails. */
    private static String tesseract(Path file, String langs) throws InterruptedException {
        try {
            Process p = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", langs)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            p.getInputStream().transferTo(out);
            if (!p.waitFor(120, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                return null;
            }
            return p.exitValue() == 0 ? out.toString(StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    // ---- a small JSON reader / writer ----

    static final class Json {
        private final String s;
        private int p;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.ws();
            if (j.p != text.length()) throw new IllegalArgumentException("trailing data at " + j.p);
            return v;
        }

        private void ws() {
            while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
        }

        private Object value() {
            ws();
            if (p >= s.length()) throw new IllegalArgumentException("unexpected end");
            char c = s.charAt(p);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                p++;
                ws();
                if (s.charAt(p) == '}') { p++; return m; }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(p++) == '}') return m;
                    if (s.charAt(p - 1) != ',') throw new IllegalArgumentException("expected , at " + (p - 1));
                }
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                p++;
                ws();
                if (s.charAt(p) == ']') { p++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(p++) == ']') return l;
                    if (s.charAt(p - 1) != ',') throw new IllegalArgumentException("expected , at " + (p - 1));
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", p)) { p += 4; return Boolean.TRUE; }
            if (s.startsWith("false", p)) { p += 5; return Boolean.FALSE; }
            if (s.startsWith("null", p)) { p += 4; return null; }
            int start = p;
            while (p < s.length() && "+-0123456789.eE".indexOf(s.charAt(p)) >= 0) p++;
            String n = s.substring(start, p);
            if (n.isEmpty()) throw new IllegalArgumentException("unexpected " + c + " at " + start);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private void expect(char c) {
            if (p >= s.length() || s.charAt(p) != c) throw new IllegalArgumentException("expected " + c + " at " + p);
            p++;
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(p++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(p++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u': b.append((char) Integer.parseInt(s.substring(p, p + 4), 16)); p += 4; break;
                    default: b.append(e);
                }
            }
        }

        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        private static void write(Object o, StringBuilder b) {
            if (o == null || o instanceof Boolean || o instanceof Number) {
                b.append(o);
            } else if (o instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    b.append(sep);
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (o instanceof Collection) {
                b.append('[');
                String sep = "";
                for (Object v : (Collection<?>) o) {
                    b.append(sep);
                    write(v, b);
                    sep = ",";
                }
                b.append(']');
            } else {
                b.append('"');
                for (char c : o.toString().toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c == '\n') b.append("\\n");
                    else if (c == '\r') b.append("\\r");
                    else if (c == '\t') b.append("\\t");
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            }
        }
    }
}
