import static org.junit.Assert.*;

import org.junit.Test;

/** M1: with the service out of reach, start-up says so and offers offline playback. */
public class MPlayerOfflineTest {
	@Test
	public void startsOfflineToTheLocalPlayer() throws Exception {
		Phone.startServer();
		Phone.stopServer();
		Phone.start("MPlayer");
		AlertScreen notice = Phone.waitFor(AlertScreen.class);
		Phone.waitUntil("network notice", () -> Phone.text(notice).contains("网络异常"));
		Phone.key(Phone.LEFT_SOFT);
		PlayerCanvas player = Phone.waitFor(PlayerCanvas.class);
		assertEquals("\u672c\u673a-\u5168\u90e8\u66f2\u76ee", Phone.get(player, "listTitle"));
		Phone.key(Phone.RIGHT_SOFT); // the offline player's right soft key leaves it: exit
		Phone.waitFor(ExitConfirmTask.class);
	}
}
