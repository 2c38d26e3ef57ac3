import static org.junit.Assert.*;

import org.junit.Test;

/** M18 set download times: the hours chosen with left/right are saved in ConfigStore1 and shown again. */
public class MPlayerDownloadTimeTest {
	static void press(int key, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			Phone.key(key);
			Thread.sleep(250);
		}
	}

	@Test
	public void savesTheChosenHours() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		Phone.choose(24);
		Phone.waitFor(DownloadScreen.class);
		Phone.choose(10);
		DownloadTimeScreen times = Phone.waitFor(DownloadTimeScreen.class);
		assertEquals("00:00 00:00", times.startTime.text + " " + times.endTime.text); // a first run: all day
		press(Phone.LEFT, 3); // 00:00 wraps to 24:00, then 23:00, 22:00
		press(Phone.DOWN, 1);
		press(Phone.RIGHT, 6);
		assertEquals("22:00 06:00", times.startTime.text + " " + times.endTime.text);
		Phone.key(Phone.LEFT_SOFT); // save
		Phone.waitUntil("saved", () -> Phone.current().getClass() == AlertScreen.class);
		Phone.key(Phone.LEFT_SOFT);

		ConfigStore config = ConfigStore.getInstance(); // what the next start reads from RMS
		config.downloadStartHour = config.downloadEndHour = null;
		config.load();
		assertEquals("22 6", config.downloadStartHour + " " + config.downloadEndHour);
		Phone.waitFor(DownloadTimeScreen.class);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor(DownloadScreen.class);
		Phone.choose(10);
		Phone.waitUntil("shown again", () -> Phone.current() == times && "22:00 06:00".equals(times.startTime.text + " " + times.endTime.text));
	}
}
