/*
 * Starts the app for a non-member, checks the offer and rules texts, joins with the left soft key
 * and looks for the SMS line in the captured output, then fetches the rules again from the club
 * picks menu. joined concatenates a screen's wrapped lines with no separator, so each comparison
 * ignores where the screen breaks the text.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** M19: a non-member starts on the club offer, reads the rules, joins by SMS to the service's number; the rules from a list. */
public class MPlayerClubTest {
	static String joined(Object screen) throws Exception {
		StringBuffer sb = new StringBuffer();
		for (String line : (String[]) Phone.get(screen, "wrappedLines")) {
			sb.append(line);
		}
		return sb.toString();
	}

	@Test
	public void joinsTheClubBySms() throws Exception {
		System.setProperty("musicservice.member", "0");
		Phone.startServer();
		// Captured before the app starts; the SMS check reads it as UTF-8 only after the join has
		// been noted.
		java.io.ByteArrayOutputStream out = Phone.printed();
		Phone.start("MPlayer");
		ChoiceCanvas offer = Phone.waitFor(ChoiceCanvas.class);
		assertEquals("普通会员免费；高级会员5元/月。", joined(offer));
		Phone.key(Phone.FIRE);
		MembershipCanvas club = Phone.waitFor(MembershipCanvas.class);
		assertEquals("会员章程：普通会员免费，可试听和下载；高级会员5元/月。本地测试服务器不受理订购。", joined(club));
		Phone.key(Phone.LEFT_SOFT);
		AlertScreen sent = Phone.waitFor(AlertScreen.class);
		Phone.waitUntil("join request noted", () -> Phone.text(sent).startsWith("您已经递交加入无线音乐俱乐部会员申请"));
		assertTrue(out.toString("UTF-8").contains("SMS to 10000000000: PT"));
		Phone.key(Phone.LEFT_SOFT);
		// The home screen alone is not enough here: the wait lasts until the first entry of the
		// menu's itemsA is no longer 89.
		Phone.waitUntil("home without the join command", () -> MPlayerStartTest.HOME.call()
				&& ((byte[]) Phone.get(Phone.get(Phone.current(), "menu"), "itemsA"))[0] != 89);

		Phone.key(Phone.FIRE); // club picks
		ListScreen picks = Phone.waitFor(ListScreen.class);
		Phone.waitUntil("picks loaded", () -> picks.content != null);
		Phone.choose(99);
		AlertScreen rules = Phone.waitFor(AlertScreen.class);
		Phone.waitUntil("the server's rules", () -> "会员章程".equals(rules.title)
				&& Phone.text(rules).equals("会员章程：普通会员免费，可试听和下载；高级会员5元/月。本地测试服务器不受理订购。"));
	}
}
