import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * C2/C3's cache: a list fetched within the last 24 h is read from its file under the music
 * folder's cache/, an older file is fetched again, and "refresh" fetches the list shown (here a
 * list opened after a search, which must not turn into the search).
 */
public class ClientCacheTest {
	static final String RING = "http://203.0.113.29/rdp/v5.0/content.aspx?groupcode=ring&pageno=1&itemcount=10";

	/** Rewrites the cached list as if written at the given age, with 月光小镇 renamed 旧的标题. */
	static void age(File file, long hours) throws Exception {
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).substring(20);
		String stamp = String.format("%020d", System.currentTimeMillis() - hours * 3600000L);
		Files.write(file.toPath(), (stamp + xml.replace("月光小镇", "旧的标题")).getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void servesAListFromTheCacheForADayAndRefreshFetchesIt() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		ClientSearchTest.fromHome();
		Phone.command("导航", "无线首发");
		Phone.waitUntil("list 无线首发", () -> Phone.itemTexts().size() == 6);
		File cached = new File(Phone.card(), "music/12530/cache/" + NetUtil.md5Hex(RING));
		assertTrue(cached.exists());

		age(cached, 23);
		Phone.command("导航", "无线首发");
		Phone.waitUntil("the list read from the cache", () -> Phone.itemTexts().contains("1.旧的标题 - 林小雨"));
		Phone.command("刷新列表");
		Phone.waitUntil("the list fetched again", () -> Phone.itemTexts().contains("1.月光小镇 - 林小雨"));
		assertEquals("无线首发", ((ScreenCanvas) Phone.current()).getTitle());

		age(cached, 25);
		Phone.command("导航", "歌曲大全");
		Phone.waitForItems("1.流行金曲", "2.摇滚民谣", "3.新歌速递", "4.经典老歌");
		Phone.command("导航", "无线首发");
		Phone.waitUntil("list 无线首发", () -> Phone.itemTexts().size() == 6);
		assertEquals("1.月光小镇 - 林小雨", Phone.itemTexts().get(0));
	}
}
