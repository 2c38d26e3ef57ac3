/*
 * Walks the client through the club list's menu twice, once to read the rules text and return home
 * with OK, and once to ask for premium. The second pass captures printed output before the
 * command, so it can show that no SMS goes out while the server's rights text is shown, and that
 * one is printed only after the left soft key accepts it.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** C15: a free member reads the club's rules and asks for premium by SMS, after the server's rights text. */
public class ClientPremiumTest {
	@Test
	public void showsRulesAndTextsThePremiumCode() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		Phone.waitUntil("home", () -> Phone.current() instanceof ContentBrowserScreen && AppController.instance.currentScreen == 0);
		Phone.key(Phone.FIRE);
		Phone.waitUntil("club list", () -> "俱乐部特别推荐".equals(Phone.title()) && !((ScreenCanvas) Phone.current()).loading);
		Phone.command("会员章程");
		Phone.waitUntil("rules", () -> Phone.shown().equals("会员章程：普通会员免费，可试听和下载；高级会员5元/月。本地测试服务器不受理订购。"));
		Phone.command("确定");
		Phone.waitUntil("home", () -> Phone.current() instanceof ContentBrowserScreen && AppController.instance.currentScreen == 0);

		Phone.key(Phone.FIRE);
		Phone.waitUntil("club list", () -> "俱乐部特别推荐".equals(Phone.title()) && !((ScreenCanvas) Phone.current()).loading);
		// Capture starts before the command, so an SMS printed while the rights page opens would
		// already be in the buffer and fail the assertFalse below.
		ByteArrayOutputStream sms = Phone.printed();
		Phone.command("升级为高级会员");
		ProgressTextCanvas rights = Phone.waitFor(ProgressTextCanvas.class);
		assertEquals("高级会员权益：更多歌曲，更高音质。本地测试服务器不受理升级。", String.join("", rights.lines));
		assertFalse(sms.toString("UTF-8").contains("SMS"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("premium code sent", () -> sms.toString("UTF-8").contains("SMS to 10000000000: GJ"));
		Phone.waitUntil("application noted", () -> Phone.current() != rights && Phone.current() instanceof ProgressTextCanvas);
	}
}
