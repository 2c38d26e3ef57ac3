import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** C11 scheduled download: the RecordPoller timer downloads a queued song inside the download hours only, and leaves a download now alone. */
public class ClientScheduledTest {
	/** One round of the timer: a RecordPoller checks at once, then sleeps its 30 s. */
	static void tick() throws Exception {
		RecordPoller timer = new RecordPoller();
		timer.start();
		Phone.waitUntil("timer round", () -> timer.getState() == Thread.State.TIMED_WAITING);
	}

	/** The hour the Client compares with the download hours: China time (NetUtil.formatTimestamp). */
	static int hour() {
		return java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+08:00")).get(java.util.Calendar.HOUR_OF_DAY);
	}

	@Test
	public void timerDownloadsInsideTheHoursOnly() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		Phone.waitUntil("the start-up timer runs", () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof RecordPoller));
		int hour = hour();
		MPlayerDownloadTest.window(hour + 2, hour); // all day but this hour and the next
		String url = ClientQueueTest.queueSong(0).highQualityUrl;
		Phone.waitUntil("home", ClientListenTest.page(0));
		Phone.command("定时下载任务");
		Phone.waitForItems("1.月光小镇0%");
		tick();
		File saved = new File(Phone.card(), "music/12530/1001h.mp3");
		assertFalse(saved.exists() || new File(Phone.card(), "music/12530/1001h.tmp").exists());

		MPlayerDownloadTest.window(hour, hour - 1); // all day but the hour before
		tick();
		Phone.waitForItems();
		assertArrayEquals(MPlayerDownloadTest.served(url), java.nio.file.Files.readAllBytes(saved.toPath()));
		assertEquals("月光小镇", ((DownloadRecord) RecordQueue.getInstance().getFinishedTasks().get("1")).title);

		Phone.command("导航", "主界面");
		ClientDownloadTest.song(0);
		Phone.command("下载振铃(高清)", "定时下载"); // not twice
		assertEquals("此文件已存在", ClientDownloadTest.dialog());

		// a round of the timer while a download now runs leaves that download alone
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("the detail again", ClientListenTest.page(3));
		Phone.command("导航", "主界面");
		url = ClientDownloadTest.song(1).highQualityUrl;
		AppConfig.chunkSize = 1; // 1K a request: the download takes seconds
		ClientDownloadTest.confirm("立即下载");
		DownloadCanvas canvas = Phone.waitFor(DownloadCanvas.class);
		Phone.waitUntil("under way", () -> canvas.percent > 0);
		tick();
		assertTrue("the download still holds the timer off", DownloadFlags.busy);
		Phone.downloaded(canvas);
		assertArrayEquals(MPlayerDownloadTest.served(url), java.nio.file.Files.readAllBytes(new File(Phone.card(), "music/12530/1002h.mp3").toPath()));
	}
}
