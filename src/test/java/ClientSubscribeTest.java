import static org.junit.Assert.*;

import org.junit.Test;

/** C16: subscribing to online listening asks first, then shows the server's refusal; home still offers it. */
public class ClientSubscribeTest {
	static String dialog() {
		return Phone.current() instanceof ProgressTextCanvas ? String.join("", ((ProgressTextCanvas) Phone.current()).lines) : "";
	}

	@Test
	public void asksThenShowsTheRefusal() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		Phone.waitUntil("home", () -> Phone.current() instanceof ContentBrowserScreen && AppController.instance.currentScreen == 0);
		ContentBrowserScreen home = (ContentBrowserScreen) Phone.current();
		Phone.command("订购在线听歌");
		Phone.waitUntil("asked", () -> dialog().equals("在线听歌包月5元/月（本地测试服务器不受理订购）,您确认要订购吗?"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("refused", () -> dialog().equals("未订购：本地测试服务器不受理订购"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("home again", () -> Phone.current() == home);
		assertEquals(0, NetUtil.modeFlag);
		Phone.command("订购在线听歌");
		Phone.waitUntil("asked again", () -> dialog().endsWith("您确认要订购吗?"));
		Phone.key(Phone.RIGHT_SOFT);

		// Unsubscribing, which home offers to subscribers only: action 40 as its command runs it.
		AppController.instance.goTo(40);
		Phone.waitUntil("asked", () -> dialog().endsWith("您确认要取消订购吗?"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("refused", () -> dialog().equals("您尚未订购"));
	}
}
