/*
 * Runs the client online from home: help and about each return home, the first-release list is
 * refreshed and checked by its cache file's stamp, navigation leads home with the submenu focus
 * reset, the cache is cleared, navigation from the player goes back to the task list, and exit
 * destroys the MIDlet. HOME is the shared test for the home page: soft-key listener id 0 and six
 * root children.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

/** C1, C20-C22, C24: start-up online to home, help, about, refresh and clear cache, navigation, back and exit. */
public class ClientStartTest {
	static final Callable<Boolean> HOME = () -> Phone.current() instanceof ContentBrowserScreen
			&& ((ContentBrowserScreen) Phone.current()).softKeys.listenerId == 0
			&& ((ContentBrowserScreen) Phone.current()).rootItem.children.size() == 6;

	/** The time a cached copy was written (its first 20 bytes). */
	static String head(File file) throws Exception {
		// A single read of up to 20 bytes; on an empty file read gives -1, the String constructor
		// throws, and the catch returns "".
		byte[] b = new byte[20];
		try (java.io.InputStream in = new java.io.FileInputStream(file)) {
			return new String(b, 0, in.read(b));
		} catch (Exception e) { // being written anew
			return "";
		}
	}

	/** The navigation submenu of the page shown. */
	static ContainerPanel navigation() {
		// Scans the soft-key entries for the one labelled 导航 and returns its popup; it is null
		// until the page's menu holds that entry, which is why the test waits for it.
		for (Object entry : ((ScreenCanvas) Phone.current()).softKeys.entries.values()) {
			if ("导航".equals(((CommandMenuItem) entry).menuLabel)) {
				return ((CommandMenuItem) entry).popup;
			}
		}
		return null;
	}

	@Test
	public void startsOnlineToHomeAndOffersHelpAboutCacheNavigationAndExit() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		Phone.waitUntil("home", HOME);
		ContentBrowserScreen home = (ContentBrowserScreen) Phone.current();
		assertEquals("欢迎使用无线音乐俱乐部（本地测试服务）", Phone.get(home.rootItem.children.get(0), "text"));
		assertTrue(Arrays.asList("月光", "海边", "春天", "星空").contains(((TextEntryItem) home.rootItem.children.get(5)).getText()));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("menu open", () -> home.softKeys.expanded);
		Phone.key(Phone.RIGHT_SOFT);

		Phone.command("帮助");
		Phone.waitUntil("help text", () -> Phone.shown().contains("选择分类或搜索歌曲"));
		Phone.command("确定");
		Phone.waitUntil("home after help", HOME);

		Phone.command("关于");
		Phone.waitFor(AboutScreen.class);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("home after about", HOME);

		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.waitUntil("first-release list", () -> "无线首发".equals(((ScreenCanvas) Phone.current()).title));
		File cache = new File(Phone.card(), "music/12530/cache");
		// The first file in the cache directory is taken as the list's copy; a refresh shows as a
		// changed stamp, and the "" returned while the file is rewritten also counts as changed.
		File cached = cache.listFiles()[0];
		String stamp = head(cached);
		Phone.command("刷新列表");
		Phone.waitUntil("refresh loads the list anew", () -> !stamp.equals(head(cached)));
		Phone.waitUntil("navigation offered", () -> navigation() != null);
		Phone.settled();
		ContainerPanel submenu = navigation();
		Phone.command("导航", "主界面"); // its second entry
		Phone.waitUntil("home by navigation", HOME);
		// The submenu was captured before navigating, so this checks the same popup object after
		// it has closed.
		assertSame("the closed submenu's focus is back on its first entry", submenu.getChild(0), submenu.selectedChild);
		Phone.command("清空缓存");
		Phone.waitUntil("cache emptied", () -> cache.list().length == 0 && Phone.current() instanceof ProgressTextCanvas);
		Phone.key(Phone.LEFT_SOFT);

		Phone.waitUntil("home after the notice", HOME);
		Phone.command("定时下载任务");
		Phone.waitUntil("download tasks", () -> "定时下载任务".equals(((ScreenCanvas) Phone.current()).title));
		Phone.command("导航", "现在播放");
		Phone.waitFor(PlayerScreen.class);
		Phone.command("返回");
		Phone.waitUntil("back to the tasks", () -> "定时下载任务".equals(((ScreenCanvas) Phone.current()).title));
		Phone.command("导航", "主界面");
		Phone.waitUntil("home by navigation", HOME);

		Phone.command("退出");
		Phone.waitFor(ProgressTextCanvas.class);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("exit ends the MIDlet", () -> Boolean.TRUE.equals(Phone.get(Phone.midlet, "destroyed")));
	}
}
