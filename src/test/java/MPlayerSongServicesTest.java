/*
 * Walks from home's club picks to the third song of this week's list and orders its ring-back tone
 * through the price, registration and refusal screens, back to the detail. It then asks for the
 * premium upgrade and checks the SMS the app prints.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/**
 * From a song's detail: M21 ordering the song's ring-back tone shows its price text, then the
 * refusals of the order and of the registration; M19 upgrading to premium member (the server's
 * rights text, then the SMS to the service's number).
 */
public class MPlayerSongServicesTest {
	/**
	 * Reads the first DisplayItem in the screen's private items vector, where these screens put
	 * their message.
	 */
	static String firstLine(BaseScreen screen) throws Exception {
		return ((DisplayItem) ((Vector) Phone.get(screen, "items")).elementAt(0)).text;
	}

	@Test
	public void ordersARingBackToneAndUpgradesToPremium() throws Exception {
		Phone.startServer();
		// Standard output is captured before the start so the SMS line printed during the upgrade
		// lands in this buffer.
		java.io.ByteArrayOutputStream out = Phone.printed();
		Phone.start("MPlayer");
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		Phone.key(Phone.FIRE); // club picks
		ListScreen picks = Phone.waitFor(ListScreen.class);
		Phone.waitUntil("picks loaded", () -> picks.content != null);
		Phone.key(Phone.FIRE); // this week's picks: 1001, 1004, 1015, 1026
		TrackListScreen songs = Phone.waitFor(TrackListScreen.class);
		// Each DOWN is followed by a wait for the focus to change, so no press is lost or doubled;
		// index 2 is the third song, 1015.
		while (!Integer.valueOf(2).equals(Phone.get(songs, "selectedIndex"))) {
			Object before = Phone.get(songs, "selectedIndex");
			Phone.key(Phone.DOWN);
			Phone.waitUntil("focus moves", () -> !before.equals(Phone.get(songs, "selectedIndex")));
		}
		Phone.key(Phone.FIRE);
		ContentListScreen detail = Phone.waitFor(ContentListScreen.class);
		Phone.waitUntil("detail of 1015", () -> detail.currentSong != null && "1015".equals(detail.currentSong.contentId));
		Phone.choose(16);
		ToneOrderTask order = Phone.waitFor(ToneOrderTask.class);
		assertEquals("彩铃：星空下 - 周小北，信息费2元/首（本地测试服务器不受理订购）", firstLine(order));
		Phone.key(Phone.LEFT_SOFT);
		ToneSubscribeScreen register = Phone.waitFor(ToneSubscribeScreen.class);
		assertEquals("您尚未开通彩铃业务（本地测试服务器不受理订购）", firstLine(register));
		Phone.key(Phone.LEFT_SOFT);
		AlertScreen refused = Phone.waitFor(AlertScreen.class);
		Phone.waitUntil("registration refused", () -> Phone.text(refused).equals("未开通：本地测试服务器不受理订购"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor(ToneOrderTask.class);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil("back on the detail", () -> Phone.current() == detail);

		Phone.choose(98);
		// Taken before the alert shows: the same object later carries the answer to LEFT_SOFT,
		// checked through its changed text.
		AlertScreen rights = UiController.alertScreen;
		Phone.waitUntil("rights text", () -> Phone.current() == rights && Phone.text(rights).equals("高级会员权益：更多歌曲，更高音质。本地测试服务器不受理升级。"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("request noted", () -> Phone.text(rights).startsWith("您已经递交升级俱乐部高级会员申请"));
		assertTrue(out.toString("UTF-8").contains("SMS to 10000000000: GJ"));
	}
}
