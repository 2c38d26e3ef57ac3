/*
 * Starts the Client with membership forced to 0 by a system property and captures printed output
 * as the SMS log. It then drives commands and keys, waiting on screen state between steps.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** C15: a non-member starts on the join page and joins free, then premium, by SMS to the service's number. */
public class ClientJoinTest {
	@Test
	public void joinsFreeThenPremiumByTextingTheCodes() throws Exception {
		System.setProperty("musicservice.member", "0");
		Phone.startServer();
		Phone.start("Client");
		Phone.waitUntil("join page", () -> Phone.current() instanceof ContentBrowserScreen && AppController.instance.currentScreen == 117);
		// Capture starts before the first send, so the free code is in it.
		ByteArrayOutputStream sms = Phone.printed();
		Phone.command("进入");
		Phone.waitUntil("free or premium", () -> Phone.get(Phone.current(), "choiceList") != null);
		ContentBrowserScreen page = (ContentBrowserScreen) Phone.current();
		Phone.command("进入");
		Phone.waitFor(ProgressTextCanvas.class);
		assertEquals("短信发送成功", String.join("", ((ProgressTextCanvas) Phone.current()).lines));
		// (?s) lets .* match across the lines printed earlier; only whitespace may follow PT.
		assertTrue(sms.toString("UTF-8"), sms.toString("UTF-8").matches("(?s).*SMS to 10000000000: PT\\s*"));

		Phone.key(Phone.LEFT_SOFT);
		ChoiceList choice = (ChoiceList) Phone.get(Phone.waitFor(ContentBrowserScreen.class), "choiceList");
		// Presses down, at most six times, until the selection leaves index 0. The next command
		// then sends the premium code, not the free one.
		for (int i = 0; i < 6 && choice.getSelectedIndex() == 0; i++) {
			Phone.key(Phone.DOWN);
		}
		Phone.command("进入");
		Phone.waitUntil("premium code sent", () -> sms.toString("UTF-8").contains("SMS to 10000000000: GJ"));
	}
}
