import static org.junit.Assert.*;

import org.junit.Test;

/** C1, C23: the upgrade prompt when the server asks for it; full-song download through the browser. */
public class ClientUpgradeTest {
	@Test
	public void promptsToUpgradeThenOpensTheFullSongPage() throws Exception {
		System.setProperty("musicservice.needupdate", "0");
		System.setProperty("musicservice.drm", "http://203.0.113.29/wap/fullsong");
		Phone.startServer();
		Phone.start("Client");
		Phone.waitUntil("upgrade prompt", () -> Phone.current() instanceof ContentBrowserScreen
				&& ((ContentBrowserScreen) Phone.current()).softKeys.listenerId == 10);
		ContentBrowserScreen page = (ContentBrowserScreen) Phone.current();
		assertEquals("新版本1.1：修正若干问题。", ((TextItem) page.rootItem.children.get(0)).getText());
		Phone.command("返回");
		Phone.waitUntil("home", () -> page.rootItem.children.size() == 6);
		Phone.command("全曲下载");
		Phone.waitUntil("the MIDlet ends for the browser", () -> Boolean.TRUE.equals(Phone.get(Phone.midlet, "destroyed")));
	}
}
