// Stand-in for the music service the MIDlets talk to (http://203.0.113.10/rdp/v5.0/... and
// http://203.0.113.29/rdp/v5.0/...), which can't be had. It listens on 127.0.0.1 and is reached
// as the JVM's HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so request lines
// carry the absolute URL; it never contacts 203.0.113.x. Every answer is computed from
// catalog.txt next to this file; files are high.mp3/compact.mp3 behind an ID3v2.4 tag built per
// song. Billing stays unpaid: order 0, subscription, tone order and registration refused.
package musicservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicServer implements HttpHandler {
    static final String BASE = "http://203.0.113.29/rdp/v5.0/";
    static final int AUDIO_MS = 2000; // both MP3 bodies hold 2 s of audio

    static final Map<String, String[]> values = new LinkedHashMap<>(), texts = new HashMap<>(),
            messages = new HashMap<>(), groups = new HashMap<>(), lists = new HashMap<>(),
            songs = new LinkedHashMap<>();
    static final Map<String, List<String[]>> listSongs = new HashMap<>();
    static final byte[] high, compact;

    static {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                MusicServer.class.getResourceAsStream("catalog.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                char t = line.charAt(0);
                String[] f = line.split("\\|", "VTM".indexOf(t) >= 0 ? 3 : t == 'G' ? 5 : t == 'L' ? 4 : 9);
                Map<String, String[]> m = t == 'V' ? values : t == 'T' ? texts : t == 'M' ? messages
                        : t == 'G' ? groups : t == 'L' ? lists : songs;
                m.put(t == 'T' ? f[1].toLowerCase() : f[1], f);
                if (t == 'S')
                    for (String l : f[7].split(" ")) listSongs.computeIfAbsent(l, k -> new ArrayList<>()).add(f);
            }
            high = read("high.mp3");
            compact = read("compact.mp3");
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

    private MusicServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static MusicServer start(int port) throws IOException {
        return new MusicServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The reports logged so far (OperateRecord.aspx, send.aspx), one line each. */
    public List<String> reports() {
        return new ArrayList<>(reports);
    }

    public static void main(String[] args) throws IOException {
        MusicServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8712);
        System.out.println("Music service stand-in on 127.0.0.1:" + s.port());
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            System.out.println(ex.getRequestMethod() + " " + uri);
            String path = uri.getPath().toLowerCase();
            Map<String, String> p = new HashMap<>();
            for (String kv : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
                int i = kv.indexOf('=');
                // values are decoded as any web server does: %XX escapes, and a bare '+' as a space
                p.putIfAbsent(i < 0 ? kv : kv.substring(0, i), i < 0 ? ""
                        : java.net.URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            if (!path.startsWith("/rdp/v5.0/")) {
                send(ex, 404, null, new byte[0]);
                return;
            }
            path = path.substring(10);
            if (path.startsWith("file/")) {
                file(ex, path.substring(5));
                return;
            }
            String xml = answer(path, p);
            if (xml == null)
                send(ex, 404, null, new byte[0]);
            else
                send(ex, 200, xml.isEmpty() ? null : "text/xml; charset=UTF-8", xml.isEmpty() ? new byte[0]
                        : ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, null, new byte[0]);
        } finally {
            ex.close();
        }
    }

    /** The XML document (without declaration) for an endpoint, "" for an empty body, null if unknown. */
    String answer(String path, Map<String, String> p) {
        String[] song = songs.get(p.getOrDefault("contentid", ""));
        switch (path) {
        case "serviceinfo.aspx": {
            StringBuilder b = new StringBuilder("<service>");
            for (String[] v : values.values()) {
                String o = System.getProperty("musicservice." + v[1]); // tests: member "", 0, 1; needupdate; drm
                boolean ok = o != null && (v[1].matches("needupdate|drm") || v[1].equals("member") && o.matches("[01]?"));
                el(b, v[1], ok ? o : v[2]);
            }
            return b.append("</service>").toString();
        }
        case "info.aspx": {
            String[] t = texts.get(p.getOrDefault("type", "").toLowerCase());
            return t == null ? error("1", "bad") : el(new StringBuilder("<info>"), "des", t[2]).append("</info>").toString();
        }
        case "group.aspx": {
            String[] g = groups.get(p.getOrDefault("groupcode", "").toLowerCase());
            if (g == null) return "<group>" + error("2", "none") + "</group>";
            StringBuilder b = el(new StringBuilder("<group>"), "catalogname", g[2]);
            el(b, "foreurl", g[3].isEmpty() ? "" : BASE + "group.aspx?groupcode=" + g[3]).append("<catalog>");
            for (String item : g[4].split(";")) {
                String[] i = item.split("[=:]");
                String url = BASE + (i[1].equals("g") ? "group.aspx" : "content.aspx") + "?groupcode=" + i[2];
                b.append("<item title=\"").append(esc(i[0])).append("\" catalogtype=\"").append(i[1].equals("g") ? 1 : 0)
                        .append("\" url=\"").append(esc(url)).append("\"></item>");
            }
            return b.append("</catalog></group>").toString();
        }
        case "content.aspx": {
            String[] l = lists.get(p.getOrDefault("groupcode", "").toLowerCase());
            return l == null ? error("2", "none") : page(l[2], l[3], listSongs.get(l[1]), l[1], p);
        }
        case "searchcontent.aspx": {
            String kw;
            try {
                kw = new String(Base64.getDecoder().decode(p.get("title")), StandardCharsets.UTF_8);
            } catch (Exception e) { // no title, or not Base64
                return error("1", "bad");
            }
            List<String[]> found = new ArrayList<>();
            for (String[] s : songs.values())
                if (s[2].toLowerCase().contains(kw.toLowerCase())) found.add(s);
            return found.isEmpty() ? error("3", "nomatch") : page(msg("search"), "", found, null, p);
        }
        case "getcontentinfo.aspx":
            return song == null ? error("2", "none") : detail(song, p.get("groupcode"));
        case "tone/toneinfo.aspx":
            if (song == null || song[6].charAt(1) != '1') return error("2", "notone");
            return "<toneinfo><des>" + esc(String.format(msg("tone"), song[2], song[3])) + "</des><prompt>"
                    + esc(msg("toneprompt")) + "</prompt></toneinfo>";
        case "tone/toneset.aspx":
            return "<toneset><isuser>0</isuser><messagecode>999999</messagecode><messageinfo>"
                    + esc(msg("toneset")) + "</messageinfo></toneset>";
        case "tone/subscribe.aspx":
            return "<subscribe><messagecode>999999</messagecode><messageinfo>" + esc(msg("subscribe"))
                    + "</messageinfo></subscribe>";
        case "sub/subscription.aspx":
        case "sub/cancelsub.aspx":
            return "<sub><result>0</result><description>" + esc(msg(path.substring(4, path.length() - 5)))
                    + "</description></sub>";
        case "operaterecord.aspx":
            report("OperateRecord contentid=" + p.get("contentid") + " attachid=" + p.get("attachid")
                    + " groupcode=" + p.get("groupcode") + " size=" + p.get("size"));
            return "";
        case "send.aspx": {
            String name = p.get("name");
            try {
                name = name == null ? null : new String(Base64.getDecoder().decode(name), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // logged as sent
            }
            report("send phone=" + p.get("send") + (name != null ? " name=" + name : " upgrade link"));
            return "";
        }
        default:
            return null;
        }
    }

    void report(String r) {
        System.out.println("REPORT " + r);
        reports.add(r);
    }

    /** One page of a content list: pagecount = ceil(total/itemcount), the items of page pageno only. */
    String page(String topic, String fore, List<String[]> all, String code, Map<String, String> p) {
        int no, n;
        try {
            no = Integer.parseInt(p.get("pageno"));
            n = Integer.parseInt(p.get("itemcount"));
        } catch (NumberFormatException e) {
            return error("1", "bad");
        }
        if (no < 1 || n < 1) return error("1", "bad");
        StringBuilder b = el(new StringBuilder("<content>"), "grouptopic", topic);
        el(b, "pagecount", "" + (all.size() + n - 1) / n);
        el(b, "foreurl", fore.isEmpty() ? "" : BASE + "group.aspx?groupcode=" + fore);
        for (int i = (no - 1) * n; i < all.size() && i < no * n; i++) {
            String[] s = all.get(i);
            String g = code != null ? code : s[7].split(" ")[0];
            el(b.append("<item>"), "topic", s[2] + " - " + s[3]);
            el(b, "link", link(s, g));
            el(b, "attachtypeid", "3");
            el(b, "groupcode", g).append("</item>");
        }
        return b.append("</content>").toString();
    }

    String detail(String[] s, String code) {
        List<String[]> l = listSongs.get(code);
        if (l == null || !l.contains(s)) l = listSongs.get(code = s[7].split(" ")[0]);
        int i = l.indexOf(s);
        String[] pre = i > 0 ? l.get(i - 1) : null, next = i + 1 < l.size() ? l.get(i + 1) : null;
        StringBuilder b = new StringBuilder("<content>");
        el(b, "contentid", s[1]);
        el(b, "topic", s[2]);
        el(b, "des", String.format(msg("des"), s[3], s[4], s[5]));
        el(b, "attachtypeid", "3");
        el(b, "control", s[6]);
        for (String k : new String[] {"p", "d1", "d2"}) {
            String name = s[1] + (k.equals("d1") ? "h" : k.equals("d2") ? "l" : "p") + ".mp3";
            el(b, k + "url", BASE + "file/" + name);
            el(b, k + "size", "" + file(name).length);
            if (!k.equals("p")) el(b, k + "prompt", msg("prompt"));
        }
        el(b, "filename", s[2] + ".mp3");
        el(b, "discount", listSongs.get("sale").contains(s) ? msg("discount") : "");
        el(b, "dcost", "0");
        el(b, "member", "0");
        el(b, "pretopic", pre == null ? "" : pre[2]);
        el(b, "preinfo", pre == null ? "" : link(pre, code));
        el(b, "nexttopic", next == null ? "" : next[2]);
        el(b, "nextinfo", next == null ? "" : link(next, code));
        el(b, "groupcode", code);
        el(b, "attachid", s[1]);
        return b.append("</content>").toString();
    }

    static String link(String[] s, String code) {
        return BASE + "getcontentinfo.aspx?contentid=" + s[1] + "&groupcode=" + code;
    }

    /** The bytes of file NAME: <contentid>h.mp3 (d1, high quality), <contentid>l.mp3 (d2, compact),
     *  <contentid>p.mp3 (online listening, compact); null if there is no such file. */
    static byte[] file(String name) {
        Matcher m = Pattern.compile("(\\d+)([hlp])\\.mp3").matcher(name);
        String[] s = m.matches() ? songs.get(m.group(1)) : null;
        if (s == null) return null;
        byte[] body = m.group(2).equals("h") ? high : compact;
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        frame(f, "TIT2", text(s[2]));
        frame(f, "TPE1", text(s[3]));
        frame(f, "TALB", text(s[4]));
        frame(f, "TCON", text(s[5]));
        frame(f, "USLT", lyrics("[00:00.00]" + s[8])); // LRC, as the players parse it
        frame(f, "TLEN", text("" + AUDIO_MS));
        return id3(f.toByteArray(), body);
    }

    /** An ID3v2.4 tag of FRAMES (its size synchsafe) ahead of the AUDIO bytes. */
    public static byte[] id3(byte[] frames, byte[] audio) {
        int n = frames.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {'I', 'D', '3', 4, 0, 0, (byte) (n >> 21 & 127), (byte) (n >> 14 & 127),
                (byte) (n >> 7 & 127), (byte) (n & 127)}, 0, 10);
        out.write(frames, 0, n);
        out.write(audio, 0, audio.length);
        return out.toByteArray();
    }

    /** A USLT frame's data: encoding, language, empty descriptor (BOM, terminator), lyrics (BOM, UTF-16LE). */
    public static byte[] lyrics(String v) {
        ByteArrayOutputStream u = new ByteArrayOutputStream();
        u.write(new byte[] {1, 'c', 'h', 'i', (byte) 0xFF, (byte) 0xFE, 0, 0}, 0, 8);
        byte[] t = text(v);
        u.write(t, 1, t.length - 1);
        return u.toByteArray();
    }

    /** A text frame's data as the app's readers take it: encoding 1, BOM FF FE, UTF-16LE text. */
    public static byte[] text(String v) {
        byte[] t = v.getBytes(StandardCharsets.UTF_16LE), d = new byte[t.length + 3];
        d[0] = 1;
        d[1] = (byte) 0xFF;
        d[2] = (byte) 0xFE;
        System.arraycopy(t, 0, d, 3, t.length);
        return d;
    }

    /** A frame whose size is synchsafe (7 bits a byte), as ID3v2.4 has it. */
    public static void frame(ByteArrayOutputStream f, String id, byte[] d) {
        int n = d.length;
        f.write(new byte[] {(byte) id.charAt(0), (byte) id.charAt(1), (byte) id.charAt(2), (byte) id.charAt(3),
                (byte) (n >> 21 & 127), (byte) (n >> 14 & 127), (byte) (n >> 7 & 127), (byte) (n & 127), 0, 0}, 0, 10);
        f.write(d, 0, n);
    }

    /** Answers a file GET/HEAD: the whole file (200) or, for "range: bytes=a-b", exactly that slice (206). */
    void file(HttpExchange ex, String name) throws IOException {
        byte[] d = file(name);
        if (d == null) {
            send(ex, 404, null, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String r = ex.getRequestHeaders().getFirst("Range");
        if (r == null) {
            send(ex, 200, "audio/mpeg", d);
            return;
        }
        Matcher m = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(r.trim());
        long a = -1, b = d.length - 1;
        if (m.matches() && !m.group(1).isEmpty()) {
            a = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) b = Math.min(b, Long.parseLong(m.group(2)));
        } else if (m.matches() && !m.group(2).isEmpty()) {
            a = Math.max(0, d.length - Long.parseLong(m.group(2)));
        }
        if (a < 0 || a > b) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + d.length);
            send(ex, 416, null, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + a + "-" + b + "/" + d.length);
        send(ex, 206, "audio/mpeg", Arrays.copyOfRange(d, (int) a, (int) b + 1));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }

    static String error(String code, String key) {
        return "<error><validerrorcode>" + code + "</validerrorcode><validerrorinfo>" + esc(msg(key))
                + "</validerrorinfo></error>";
    }

    static StringBuilder el(StringBuilder b, String name, String text) {
        return b.append('<').append(name).append('>').append(esc(text)).append("</").append(name).append('>');
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String msg(String key) {
        return messages.get(key)[2];
    }

    static byte[] read(String name) throws IOException {
        try (InputStream in = MusicServer.class.getResourceAsStream(name)) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
            return o.toByteArray();
        }
    }
}
