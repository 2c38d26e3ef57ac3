import static org.junit.Assert.*;

import org.junit.Test;

/** M22: inviting a friend through the server (an invalid number refused first), then by the phone's own SMS. */
public class MPlayerInviteTest {
	/** Fills the invitation form: the friend's number (field 1), the user's name (field 3), then sends. */
	static void invite(String phone, String name) throws Exception {
		InviteScreen form = Phone.waitFor(InviteScreen.class);
		for (int field : new int[] { 1, 3 }) {
			while (!Integer.valueOf(field).equals(Phone.get(form, "selectedIndex"))) {
				Object before = Phone.get(form, "selectedIndex");
				Phone.key(Phone.DOWN);
				Phone.waitUntil("focus moves", () -> !before.equals(Phone.get(form, "selectedIndex")));
			}
			Thread.sleep(500); // a form takes one fire per half second
			Phone.key(Phone.FIRE);
			Phone.type(field == 1 ? phone : name);
			Phone.waitFor(InviteScreen.class);
		}
		Phone.key(Phone.LEFT_SOFT);
	}

	@Test
	public void invitesThroughTheServerAndBySms() throws Exception {
		Phone.startServer();
		java.io.ByteArrayOutputStream out = Phone.printed();
		Phone.start("MPlayer");
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		Phone.choose(8);
		invite("1380000000", "小王");
		AlertScreen refused = Phone.waitFor(AlertScreen.class);
		Phone.waitUntil("ten digits refused", () -> Phone.text(refused).equals("好友手机号码格式错误"));
		Phone.key(Phone.LEFT_SOFT);
		invite("13800000000", "小王");
		Phone.waitUntil("logged at the server", () -> Phone.server.reports().contains("send phone=13800000000 name=小王"));
		Phone.waitFor(AlertScreen.class);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor(InviteScreen.class);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil("home", MPlayerStartTest.HOME);

		Phone.key(Phone.FIRE); // club picks
		ListScreen picks = Phone.waitFor(ListScreen.class);
		Phone.waitUntil("picks loaded", () -> picks.content != null);
		Phone.choose(100);
		invite("13800000000", "小王");
		Phone.waitUntil("SMS to the friend", () -> out.toString("UTF-8").contains("SMS to 13800000000: 小王推荐您加入无线音乐俱乐部，发送PT10000000000"
				+ "加入普通会员(免费)，发送GJ10000000000加入高级会员(5元/月)"));
	}
}
