import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.junit.Test;

/** M1, M23, M25, M28: start-up with the service check, home, help (its failure told), about, back and exit. */
public class MPlayerStartTest {
	/** Home is shown, painted once (which builds its menu) and not covered by a tip. */
	static final Callable<Boolean> HOME = () -> Phone.current() instanceof MenuCanvas && MenuCanvas.screenState == 4
			&& Boolean.FALSE.equals(Phone.get(Phone.current(), "firstPaint"))
			&& Boolean.FALSE.equals(Phone.get(Phone.current(), "tipVisible"));

	@Test
	public void startsOnlineToHomeAndOffersHelpAboutBackAndExit() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		Phone.waitUntil("home", HOME);
		assertEquals("欢迎使用无线音乐俱乐部（本地测试服务）", AppConfig.marqueeText);
		Hashtable lists = HistoryStore.getInstance().loadAllSongs();
		assertEquals("the first run's default playlists", 4, lists.size());

		Phone.stopServer(); // out of coverage, help can't be fetched
		Phone.choose(11);
		AlertScreen failed = Phone.waitFor(AlertScreen.class);
		Phone.waitUntil("help failed", () -> Phone.text(failed).endsWith("获取网络数据异常"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("back home from the failure", HOME);
		Phone.startServer();
		Phone.choose(11);
		AlertScreen help = Phone.waitFor(AlertScreen.class);
		Phone.waitUntil("help text", () -> Phone.text(help).contains("选择分类或搜索歌曲"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("back home from help", HOME);

		Phone.choose(112);
		Phone.waitFor(AboutCanvas.class);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("back home from about", HOME);

		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor(ExitConfirmTask.class);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("exit ends the MIDlet", () -> UiController.exitRequested);
	}
}
