import static org.junit.Assert.*;

import org.junit.Test;

/**
 * C17: ordering a ring-back tone from a song's detail shows the tone's text, then the server's
 * "no ring-back-tone service" on the registration page, whose request is refused too.
 */
public class ClientToneTest {
	@Test
	public void ordersAndIsSentToRegistrationThenRefused() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		Phone.waitUntil("home", () -> AppController.instance.currentScreen == 0 && Phone.current() instanceof ContentBrowserScreen);
		// The detail of 1002 (tone rights), opened as a list entry opens it.
		AppController.instance.runAction(12, new Object[] { "http://203.0.113.29/rdp/v5.0/getcontentinfo.aspx?contentid=1002&groupcode=cpop", null, "4" });
		Phone.waitUntil("detail", () -> AppController.instance.currentScreen == 12 && "窗前月光".equals(Phone.title()));
		Phone.command("设置为彩铃");
		Phone.waitUntil("tone page", () -> "设置彩铃".equals(Phone.title()) && Phone.shown().startsWith("彩铃：窗前月光") && Phone.shown().contains("信息费2元/首"));
		Phone.command("确定");
		Phone.waitUntil("registration", () -> "彩铃注册".equals(Phone.title())
				&& Phone.shown().equals("您尚未开通彩铃业务（本地测试服务器不受理订购）"));
		Phone.command("注册");
		Phone.waitUntil("refused", () -> Phone.shown().equals("未开通：本地测试服务器不受理订购"));
	}
}
