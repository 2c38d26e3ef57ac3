import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import musicservice.MusicServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// The music service stand-in, reached as the app reaches it: the fixed host through an HTTP proxy.
public class MusicServerTest {
    private static final String APPENDED = "serviceid=85&ua=SonyEricssonW595";
    private static MusicServer server;
    private static Proxy proxy;

    @BeforeClass
    public static void start() throws IOException {
        server = MusicServer.start(0);
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private static byte[] get(String url, String range, int status) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
        if (range != null) c.setRequestProperty("range", range);
        assertEquals(status, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
            return o.toByteArray();
        }
    }

    private static List<String> all(byte[] xml, String tag) {
        List<String> l = new ArrayList<>();
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(new String(xml, StandardCharsets.UTF_8));
        while (m.find()) l.add(m.group(1).replace("&amp;", "&"));
        return l;
    }

    private static byte[] search(String word) throws IOException {
        String title = Base64.getEncoder().encodeToString(word.getBytes(StandardCharsets.UTF_8));
        return get("http://203.0.113.29/rdp/v5.0/searchcontent.aspx?title=" + title
                + "&searchtype=1&searchscope=0&pageno=1&itemcount=10&" + APPENDED, null, 200);
    }

    @Test
    public void searchReturnsTheSongsWhoseTitleHasTheWordAndOnlyThem() throws IOException {
        assertEquals(Arrays.asList("月光小镇 - 林小雨", "窗前月光 - 陈默"), all(search("月光"), "topic"));
        assertEquals(Arrays.asList("0"), all(search("火车"), "pagecount"));
    }

    @Test
    public void detailLinkGivesTheSongAndRangesOfItsFileFormItsTaggedMp3() throws IOException {
        byte[] detail = get(all(search("月光"), "link").get(1) + "&" + APPENDED, null, 200);
        assertEquals(Arrays.asList("窗前月光"), all(detail, "topic"));
        assertEquals(Arrays.asList("1111"), all(detail, "control"));
        String url = all(detail, "d1url").get(0);
        int size = Integer.parseInt(all(detail, "d1size").get(0));
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (int a = 0; a < size; a += 32768) {
            int b = Math.min(a + 32767, size - 1);
            byte[] part = get(url + "?" + APPENDED, "bytes=" + a + "-" + b, 206);
            assertEquals(b - a + 1, part.length);
            file.write(part, 0, part.length);
        }
        byte[] f = file.toByteArray();
        assertEquals(size, f.length);
        // ID3v2.4 tag whose first frame is TIT2: encoding 1, BOM FF FE, UTF-16LE title; then an MPEG frame
        assertEquals("ID3\u0004TIT2", new String(f, 0, 4, StandardCharsets.ISO_8859_1) + new String(f, 10, 4, StandardCharsets.ISO_8859_1));
        assertEquals("窗前月光", new String(f, 23, f[17] - 3, StandardCharsets.UTF_16LE));
        int audio = 10 + (f[6] << 21 | f[7] << 14 | f[8] << 7 | f[9]);
        assertEquals(0xFFE0, (f[audio] & 0xFF) << 8 | f[audio + 1] & 0xE0);
    }
}
