import static org.junit.Assert.*;

import org.junit.Test;

/** M17 the download log: a queued song downloaded from the queue is logged; the log plays the latest downloads and clears. */
public class MPlayerDownloadLogTest {
	@Test
	public void logsDownloadsPlaysLatestAndClears() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		MPlayerDownloadTest.window(MPlayerDownloadTest.hour() + 2, MPlayerDownloadTest.hour()); // the timer keeps still
		MPlayerDownloadTest.firstRelease();
		MPlayerDownloadTest.openSong(0);
		MPlayerDownloadTest.confirm(45, 48); // the compact file, for later
		MPlayerQueueTest.queue = Phone.waitFor(DownloadScreen.class);
		MPlayerQueueTest.waitEntries("1.月光小镇 0%;");
		MPlayerQueueTest.on(0, 102); // download it now
		DownloadCanvas canvas = Phone.waitFor(DownloadCanvas.class);
		Phone.downloaded(canvas);
		Phone.key(Phone.RIGHT_SOFT);
		MPlayerQueueTest.queue = Phone.waitFor(DownloadScreen.class);
		MPlayerQueueTest.waitEntries("");

		Phone.choose(91);
		DownloadLogScreen log = Phone.waitFor(DownloadLogScreen.class);
		assertEquals("1.月光小镇 100%", Phone.text(log));
		Phone.choose(96);
		Phone.waitUntil("clear confirmation", () -> Phone.current().getClass() == AlertScreen.class);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("log cleared", () -> Phone.current() == log && Phone.text(log).isEmpty());

		Phone.choose(71); // the latest downloads, in the player
		PlayerCanvas player = Phone.waitFor(PlayerCanvas.class);
		Phone.waitUntil("player holds the file",
				() -> "file:///e/music/12530/1001l.mp3".equals(((String[][]) Phone.get(player, "songs"))[0][1]));
	}
}
