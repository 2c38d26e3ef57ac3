import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

/** C6, C7: "listen" on a song's detail plays it online (its first part, unsubscribed) and lists it in online-recent (its ten newest); "now playing" shows it again. */
public class ClientListenTest {
	/** The current page's item at index, as text ("" while the page is being built). */
	static String item(int index) {
		try {
			return ((TextItem) ((ScreenCanvas) Phone.current()).rootItem.children.get(index)).getText();
		} catch (RuntimeException e) {
			return "";
		}
	}

	static Callable<Boolean> page(int state) {
		return () -> Phone.current() instanceof ScreenCanvas && ((ScreenCanvas) Phone.current()).softKeys.listenerId == state;
	}

	@Test
	public void listensOnlineAndShowsItAsNowPlaying() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		Phone.waitUntil("home", page(0));
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.waitUntil("first-release list", page(2));
		Phone.fireItem(0);
		Phone.waitUntil("song detail", page(3));
		assertEquals("月光小镇", ((ScreenCanvas) Phone.current()).title);
		Phone.command("在线听歌");
		Phone.waitUntil("player", page(6));
		assertEquals("在线-最近播放", ((ScreenCanvas) Phone.current()).title);
		assertEquals("月光小镇", item(0));
		Phone.waitUntil("time moves", () -> !"00:00".equals(item(1)));
		Phone.waitUntil("unsubscribed: after its first part the order is offered", () -> ClientSubscribeTest.dialog().endsWith("您确认要订购吗?"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil("back to the detail", page(3));
		InfoRecord recent = (InfoRecord) PlaylistStore.getInstance().getOnlineRecent().elementAt(0);
		assertEquals("http://203.0.113.29/rdp/v5.0/file/1001p.mp3", recent.url);

		Phone.command("导航", "主界面");
		Phone.waitUntil("home", page(0));
		Phone.command("现在播放");
		Phone.waitUntil("player again", page(6));
		assertEquals("月光小镇", item(2));

		// the list keeps the ten newest, newest first: played again, a listed song stays listed and drops none
		Phone.command("返回");
		Phone.waitUntil("home", page(0));
		int[] ids = { 1003, 1004, 1007, 1008, 1011, 1013, 1015, 1017, 1019 };
		for (int id : ids) {
			listen(id);
		}
		listen(1008);
		assertEquals("all ten still listed", 10, PlaylistStore.getInstance().getOnlineRecent().size());
		listen(1021);
		java.util.Vector list = PlaylistStore.getInstance().getOnlineRecent();
		assertEquals(10, list.size());
		assertEquals("1021", ((InfoRecord) list.elementAt(0)).name);
		assertEquals("the oldest is the one dropped", "1003", ((InfoRecord) list.elementAt(9)).name);
		assertTrue("the newest has the highest number", Integer.parseInt(((InfoRecord) list.elementAt(0)).order)
				> Integer.parseInt(((InfoRecord) list.elementAt(1)).order));
	}

	/** Opens the detail of song ID as a list entry opens it, listens, and answers the order offered after the first part with back. */
	static void listen(int id) throws Exception {
		AppController.instance.runAction(12, new Object[] { "http://203.0.113.29/rdp/v5.0/getcontentinfo.aspx?contentid=" + id + "&groupcode=new", null, "4" });
		Phone.waitUntil("detail of " + id, () -> page(3).call() && ((ContentBrowserScreen) Phone.current()).currentResource != null
				&& ("" + id).equals(((ContentBrowserScreen) Phone.current()).currentResource.contentId));
		Phone.command("在线听歌");
		Phone.waitUntil("player", page(6));
		Phone.waitUntil("the order offered", () -> ClientSubscribeTest.dialog().endsWith("您确认要订购吗?"));
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil("back to the detail", page(3));
	}
}
