import static org.junit.Assert.*;

import org.junit.Test;

/** C1: with the service out of reach, start-up says so and OK leads to offline playback; back there asks to exit. */
public class ClientOfflineTest {
	@Test
	public void startsOfflineToThePlayer() throws Exception {
		Phone.startServer();
		Phone.stopServer();
		Phone.start("Client");
		ProgressTextCanvas notice = Phone.waitFor(ProgressTextCanvas.class);
		assertTrue(String.join("", notice.lines).contains("网络异常"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("the player with all local tracks", () -> Phone.current() instanceof PlayerScreen
				&& "本机-全部曲目".equals(((PlayerScreen) Phone.current()).title));
		PlayerScreen player = (PlayerScreen) Phone.current();
		Phone.command("返回"); // no home to go back to: the exit confirmation; cancel stays, OK ends the MIDlet
		assertEquals("确定退出程序吗？", ClientDownloadTest.dialog());
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil("the player again", () -> Phone.current() == player);
		Phone.command("返回");
		assertEquals("确定退出程序吗？", ClientDownloadTest.dialog());
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("exit ends the MIDlet", () -> Boolean.TRUE.equals(Phone.get(Phone.midlet, "destroyed")));
	}
}
