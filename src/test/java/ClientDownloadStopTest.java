import static org.junit.Assert.*;

import org.junit.Test;

/** A download stopped from a song's detail or from the queue leaves that page as it was, commands and all, and stays queued. */
public class ClientDownloadStopTest {
	/** Stops the download that just started, once it is under way, and waits until it has ended. */
	static void stop() throws Exception {
		DownloadCanvas canvas = Phone.waitFor(DownloadCanvas.class);
		Phone.waitUntil("under way", () -> canvas.percent > 0);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("ended", () -> (Integer) Phone.get(canvas, "state") == 2 && Phone.ended("DownloadCanvas.download"));
	}

	@Test
	public void leavesThePageAsItWas() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		int hour = ClientScheduledTest.hour();
		MPlayerDownloadTest.window(hour + 2, hour); // the timer keeps still
		ClientDownloadTest.song(0);
		AppConfig.chunkSize = 1; // 1K a request, not the server's packagesize: the download takes seconds
		ClientDownloadTest.confirm("立即下载");
		stop();
		Phone.waitUntil("the detail again", ClientListenTest.page(3));
		assertEquals("月光小镇 [歌手：林小雨，专辑：小镇故事，流派：流行]", Phone.title() + " " + Phone.itemTexts());
		assertTrue(Phone.menuLabels().contains("下载振铃(高清)"));

		Phone.command("导航", "主界面");
		Phone.waitUntil("home", ClientListenTest.page(0));
		Phone.command("定时下载任务");
		Phone.waitUntil("the stopped download is queued", () -> Phone.itemTexts().size() == 1 && Phone.itemTexts().get(0).matches("1\\.月光小镇[1-9]\\d?%"));
		ClientQueueTest.on(0, "立即下载");
		stop();
		Phone.waitUntil("the queue again", () -> "定时下载任务".equals(Phone.title()) && Phone.itemTexts().size() == 1);
		assertTrue(Phone.menuLabels().toString(), Phone.menuLabels().containsAll(java.util.Arrays.asList("查看下载日志", "设置下载时间", "返回")));
	}
}
