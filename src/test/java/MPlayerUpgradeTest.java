import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/** M24: with a newer version on the server, start-up and home offer the upgrade: by SMS (the server gets the phone number; a failed request says so) or directly (the server's URL goes to the platform); the keys still move after a tap beside the choice of ways. */
public class MPlayerUpgradeTest {
	@Test
	public void offersTheUpgradeBySmsAndDirectly() throws Exception {
		System.setProperty("musicservice.needupdate", "0");
		Phone.startServer();
		List<String> urls = new java.util.Vector<String>(); // what the platform is asked to open
		org.microemu.app.ui.Message.addListener((level, title, text, cause) -> urls.add(text));
		Phone.start("MPlayer");
		UpgradeForm form = Phone.waitFor(UpgradeForm.class);
		LayoutConfig ways = (LayoutConfig) ((java.util.Vector) Phone.get(form, "items")).elementAt(1);
		assertArrayEquals(new String[] { "直接在线升级", "短信方式升级" }, ways.lines);
		DisplayItem blank = (DisplayItem) ((java.util.Vector) Phone.get(form, "items")).elementAt(3);
		Phone.waitUntil("painted", () -> blank.y > 0);
		Phone.display().pointerPressed(10, blank.y + 1); // a tap on the blank row below the ways
		Phone.display().pointerReleased(10, blank.y + 1);
		Phone.waitUntil("blank row selected", () -> Integer.valueOf(3).equals(Phone.get(form, "selectedIndex")));
		Phone.key(Phone.UP); // back into the ways, on their last row
		Phone.waitUntil("in the ways again", () -> Integer.valueOf(1).equals(Phone.get(form, "selectedIndex")));
		Phone.key(Phone.FIRE); // the cursor is on the second way
		Phone.waitUntil("SMS way chosen", () -> ways.chosenRow == 1);
		Phone.key(Phone.LEFT_SOFT);
		PhoneUpgradeScreen sms = Phone.waitFor(PhoneUpgradeScreen.class);
		Phone.stopServer(); // out of coverage, the request fails
		Phone.key(Phone.LEFT_SOFT);
		AlertScreen failed = Phone.waitFor(AlertScreen.class);
		Phone.waitUntil("not sent", () -> Phone.text(failed).equals("网络连接异常"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("back on the form", () -> Phone.current() == sms);
		Phone.startServer();
		Phone.key(Phone.LEFT_SOFT); // sends the number the service gave (mdn)
		Phone.waitUntil("the server asked to text the link", () -> Phone.server.reports().contains("send phone=10000000001 upgrade link"));
		AlertScreen sent = Phone.waitFor(AlertScreen.class);
		Phone.waitUntil("sent", () -> Phone.text(sent).equals("发送成功!"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("back on the form", () -> Phone.current() == sms);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil("home", MPlayerStartTest.HOME);

		Phone.choose(9);
		Phone.waitUntil("offered again", () -> Phone.current() instanceof UpgradeForm && Phone.current() != form);
		Phone.key(Phone.LEFT_SOFT); // the first way, directly
		Phone.waitUntil("URL handed to the platform", () -> urls.toString().contains("http://203.0.113.29/rdp/v5.0/upgrade/app.jad"));
		Phone.waitUntil("the app ends for the upgrade", () -> UiController.exitRequested);
	}
}
