/*
 * Four tests share one app start made by the @BeforeClass method, so each of them begins by
 * waiting for the home screen. That start sets the full-song page property and registers a
 * platform message listener that records every message text in urls, which the last test searches.
 * alertSaying polls until the current screen is an AlertScreen whose text equals the expected one
 * exactly. The tests cover a refused subscription, the up-to-date notice, emptying the card's
 * cache folder and handing the full-song page to the browser.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** M20, M24, M26, M27 from home: subscribing is refused, the app is up to date, the cache is emptied, full songs open in the browser. */
public class MPlayerHomeServicesTest {
	/**
	 * Vector's methods are synchronized, so the listener's appends and the wait's toString do not
	 * interleave.
	 */
	static List<String> urls = new java.util.Vector<String>(); // what the platform is asked to open

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("musicservice.drm", "http://203.0.113.29/wap/fullsong.aspx");
		Phone.startServer();
		org.microemu.app.ui.Message.addListener((level, title, text, cause) -> urls.add(text));
		Phone.start("MPlayer");
	}

	static void alertSaying(String text) throws Exception {
		Phone.waitUntil(text, () -> Phone.current() instanceof AlertScreen && Phone.text((AlertScreen) Phone.current()).equals(text));
	}

	@Test
	public void subscribingAsksThenShowsTheRefusal() throws Exception {
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		Phone.choose(66);
		alertSaying("在线听歌包月5元/月（本地测试服务器不受理订购）您确认要订购吗？");
		// Every wrapped line must fit the screen width less three margins and the scroll bar's
		// width.
		for (String line : (String[]) Phone.get(Phone.current(), "lines")) { // each wrapped line fits the notice's width
			assertTrue(line, BaseScreen.font.stringWidth(line) <= BaseScreen.screenWidth - 3 * BaseScreen.margin - MenuCanvas.scrollBarWidth);
		}
		Phone.key(Phone.LEFT_SOFT);
		alertSaying("未订购：本地测试服务器不受理订购");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		assertEquals("still offered", 66, ((byte[]) Phone.get(Phone.get(Phone.current(), "menu"), "itemsA"))[0]);
	}

	@Test
	public void upgradeSaysUpToDate() throws Exception {
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		Phone.choose(9);
		alertSaying("您的已经是最新版本，无需升级。");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("home", MPlayerStartTest.HOME);
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() throws Exception {
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		File cache = new File(Phone.card(), "music/12530/cache");
		cache.mkdirs();
		new File(cache, "a1b2").createNewFile();
		new File(cache, "c3d4").createNewFile();
		Phone.choose(111);
		alertSaying("缓存已清空");
		// If the folder itself were removed, list() would return null and this line would throw
		// instead of counting zero.
		assertEquals(0, cache.list().length);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("home", MPlayerStartTest.HOME);
	}

	@Test
	public void fullSongDownloadOpensTheServiceWapPage() throws Exception {
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		Phone.choose(113);
		Phone.waitUntil("URL handed to the browser", () -> urls.toString().contains("http://203.0.113.29/wap/fullsong.aspx"));
	}
}
