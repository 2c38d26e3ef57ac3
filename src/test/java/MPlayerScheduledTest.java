import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** M15 scheduled download: the background timer downloads a queued song inside the download window only, while a song list stays usable. */
public class MPlayerScheduledTest {
	/** One round of the timer: a DownloadFlags thread checks at once, then sleeps its 30 s. */
	static void tick() throws Exception {
		DownloadFlags timer = new DownloadFlags();
		timer.start();
		Phone.waitUntil("timer round", () -> timer.getState() == Thread.State.TIMED_WAITING);
	}

	@Test
	public void timerDownloadsInsideTheWindowOnly() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		int hour = MPlayerDownloadTest.hour();
		MPlayerDownloadTest.window(hour + 2, hour); // all day but this hour and the next, across midnight
		MPlayerDownloadTest.firstRelease();
		ContentListScreen detail = MPlayerDownloadTest.openSong(0);
		String url = detail.currentSong.highQualityUrl;
		MPlayerDownloadTest.confirm(44, 37);
		MPlayerQueueTest.queue = Phone.waitFor(DownloadScreen.class);
		MPlayerQueueTest.waitEntries("1.月光小镇 0%;");
		tick();
		File saved = new File(Phone.card(), "music/12530/1001h.mp3");
		assertFalse(saved.exists() || new File(Phone.card(), "music/12530/1001h.tmp").exists());

		while (!(Phone.current() instanceof TrackListScreen)) { // back to the song list while the timer works
			Phone.key(Phone.RIGHT_SOFT);
			Thread.sleep(250);
		}
		TrackListScreen list = (TrackListScreen) Phone.current();
		MPlayerDownloadTest.window(hour, hour - 1); // all day but the hour before
		tick();
		Phone.waitUntil("reported", () -> !Phone.server.reports().isEmpty());
		assertArrayEquals(MPlayerDownloadTest.served(url), java.nio.file.Files.readAllBytes(saved.toPath()));
		assertEquals("[OperateRecord contentid=1001 attachid=1001 groupcode=ring size=" + MPlayerDownloadTest.served(url).length + "]",
				"" + Phone.server.reports());
		assertTrue(RecordQueue.getInstance().getUnfinishedTasks().isEmpty());
		int at = BaseScreen.selectedIndexOf(list);
		Phone.key(Phone.DOWN);
		Phone.waitUntil("the list still answers keys", () -> BaseScreen.selectedIndexOf(list) == at + 1);

		MPlayerDownloadTest.openSong(0);
		Phone.choose(44, 32); // download now, once more
		Phone.waitUntil("says it exists", () -> Phone.current().getClass() == AlertScreen.class);
		assertEquals("此文件已存在", Phone.text((AlertScreen) Phone.current()));
	}
}
