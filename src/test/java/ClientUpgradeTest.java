/*
 * Starts the client with the server reporting a newer version and collects MicroEmulator info
 * messages, where a platform request's URL lands. The first pass picks the way not selected by
 * default, opens the phone page filled with the service's number and sends, which the server
 * records as its only report; the second, opened from home's menu, keeps the default way and
 * upgrades directly, ending in a platform request for the new JAD.
 */
import static org.junit.Assert.*;

import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** C19: when the server names a newer version, the upgrade page offers it by SMS (through the server) or directly. */
public class ClientUpgradeTest {
	static ContentBrowserScreen page() {
		return (ContentBrowserScreen) Phone.current();
	}

	@Test
	public void offersUpgradeBySmsAndDirectly() throws Exception {
		System.setProperty("musicservice.needupdate", "0");
		// MicroEmulator reports a platform request as an info message (it opens nothing).
		List<String> requests = new Vector<String>();
		Message.addListener((level, title, text, cause) -> requests.add(text));
		Phone.startServer();
		Phone.start("Client");
		Phone.waitUntil("upgrade page", () -> Phone.current() instanceof ContentBrowserScreen && Phone.get(page(), "choiceList") != null
				&& Phone.shown().startsWith("新版本1.1：修正若干问题。"));
		ChoiceList ways = (ChoiceList) Phone.get(page(), "choiceList");
		Phone.settled();
		Phone.waitUntil("laid out", () -> page().rootItem.laidOut);
		assertSame("the choice, the first item that takes the focus, has it", ways, page().getFocusedItem());
		// Presses down until the choice leaves index 0, at most six times, so the loop ends even
		// if the keys never change it.
		for (int i = 0; i < 6 && ways.getSelectedIndex() == 0; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.command("升级");
		Phone.waitUntil("phone page", () -> Phone.get(page(), "friendPhoneInput") != null);
		assertEquals("the user's number from the service", "10000000001", ((TimeSetting) Phone.get(page(), "friendPhoneInput")).getValue());
		Phone.command("发送");
		Phone.waitUntil("sent", () -> Phone.current() instanceof ProgressTextCanvas);
		assertEquals("[send phone=10000000001 upgrade link]", Phone.server.reports().toString());
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor(ContentBrowserScreen.class);
		Phone.command("返回");
		Phone.waitUntil("home", () -> AppController.instance.currentScreen == -1 && page().getFocusedItem() instanceof IconItem);
		Phone.command("在线升级");
		// Requiring a ChoiceList other than the first one proves a fresh page was built, and its
		// choice starts back at index 0.
		Phone.waitUntil("upgrade page", () -> Phone.get(page(), "choiceList") != ways && ((ChoiceList) Phone.get(page(), "choiceList")).getSelectedIndex() == 0);
		Phone.command("升级");
		Phone.waitUntil("browser asked for the new version", () -> requests.toString().contains("http://203.0.113.29/rdp/v5.0/upgrade/app.jad"));
	}
}
