import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** C18: inviting a friend through the server (logged there) or by SMS to the friend; the number must have 11 digits. */
public class ClientInviteTest {
	static String dialog() {
		return Phone.current() instanceof ProgressTextCanvas ? String.join("", ((ProgressTextCanvas) Phone.current()).lines) : "";
	}

	/** Fills the focused field of the form, moves down to the next and fills it, and sends the form. */
	static void send(String... fields) throws Exception {
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				Phone.key(Phone.DOWN);
			}
			Phone.key(Phone.FIRE);
			Phone.type(fields[i]);
			Phone.waitFor(ContentBrowserScreen.class);
		}
		Phone.command("发送");
	}

	@Test
	public void invitesThroughTheServerAndBySms() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		Phone.waitUntil("home", () -> Phone.current() instanceof ContentBrowserScreen && AppController.instance.currentScreen == 0);
		Phone.command("推荐好友");
		Phone.waitUntil("form", () -> "推荐好友".equals(Phone.title()));
		send("小明", "1380013800");
		Phone.waitUntil("10 digits refused", () -> dialog().equals("好友手机号码格式错误"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor(ContentBrowserScreen.class);
		send("13800138000");
		Phone.waitUntil("sent", () -> dialog().equals("发送成功"));
		assertEquals("[send phone=13800138000 name=小明]", Phone.server.reports().toString());
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("back on the form", () -> "推荐好友".equals(Phone.title()));

		// By SMS, which the menus offer to premium members: action 18 as their command runs it.
		AppController.instance.goTo(18);
		Phone.waitUntil("form", () -> "推荐好友加入俱乐部".equals(Phone.title()));
		ByteArrayOutputStream sms = Phone.printed();
		send("小红", "13900139000");
		Phone.waitUntil("sent", () -> dialog().equals("发送成功"));
		assertTrue(sms.toString("UTF-8").contains("SMS to 13900139000: 您的好友小红推荐您加入无线音乐俱乐部，发送PT到10000000000加入普通会员(免费)，发送GJ到10000000000加入高级会员(5元/月)"));
	}
}
