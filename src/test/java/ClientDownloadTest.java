import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** C10, C13: download a song now, as a new user (detail, charge prompt, progress, the served bytes on the card); the log lists it, plays local music, clears. */
public class ClientDownloadTest {
	/** The text of the dialog shown (a prompt, a notice), once it is up. */
	static String dialog() throws Exception {
		return String.join("", Phone.waitFor(ProgressTextCanvas.class).lines);
	}

	/** Opens the detail of song INDEX (0 = first) of the first-release list, from home. */
	static MediaInfo song(int index) throws Exception {
		Phone.waitUntil("home", ClientListenTest.page(0));
		Phone.key(Phone.DOWN);
		Phone.key(Phone.FIRE);
		Phone.waitUntil("first-release list", () -> ClientListenTest.page(2).call() && Phone.itemTexts().size() > index);
		Phone.fireItem(index);
		Phone.waitUntil("song detail", ClientListenTest.page(3));
		return ((ContentBrowserScreen) Phone.current()).currentResource;
	}

	/** Chooses "download now" or "download later" (SUB) of the high-quality file and answers the charge prompt with OK. */
	static void confirm(String sub) throws Exception {
		Phone.command("下载振铃(高清)", sub);
		assertEquals("本地测试，免费", dialog());
		Phone.key(Phone.LEFT_SOFT);
	}

	@Test
	public void downloadsNowLogsAndClears() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		String url = song(0).highQualityUrl;
		confirm("立即下载");
		DownloadCanvas canvas = Phone.waitFor(DownloadCanvas.class);
		Phone.downloaded(canvas);
		assertEquals("月光小镇 100 完成/总共:40K/40K", canvas.title + " " + canvas.percent + " " + canvas.progressText);
		byte[] served = MPlayerDownloadTest.served(url);
		assertArrayEquals(served, Files.readAllBytes(new File(Phone.card(), "music/12530/1001h.mp3").toPath()));
		assertEquals("[OperateRecord contentid=1001 attachid=1001 groupcode=ring size=" + served.length + "]", "" + Phone.server.reports());

		Phone.key(Phone.LEFT_SOFT); // open: the player gets the latest downloads
		Phone.waitUntil("player", ClientListenTest.page(6));
		assertEquals("本地-最近播放 月光小镇", Phone.title() + " " + ClientListenTest.item(0));
		Phone.command("返回");
		Phone.waitUntil("the detail again", ClientListenTest.page(3));
		Phone.command("下载振铃(高清)", "立即下载"); // not twice
		assertEquals("此文件已存在", dialog());
		Phone.key(Phone.LEFT_SOFT);

		Phone.waitUntil("the detail again", ClientListenTest.page(3));
		Phone.command("导航", "主界面");
		Phone.waitUntil("home", ClientListenTest.page(0));
		Phone.command("定时下载任务");
		Phone.command("查看下载日志");
		Phone.waitForItems("1.月光小镇");
		assertEquals("下载日志", Phone.title());
		Phone.command("本机音乐播放");
		Phone.waitUntil("player", ClientListenTest.page(6));
		assertTrue(Phone.itemTexts().contains("月光小镇"));
		Phone.command("返回");
		Phone.waitForItems("1.月光小镇");
		Phone.command("定时下载任务");
		Phone.waitUntil("the queue", () -> "定时下载任务".equals(Phone.title()));
		Phone.command("查看下载日志");
		Phone.waitForItems("1.月光小镇");
		Phone.command("清空日志");
		ClientQueueTest.ok("确定要清空下载日志吗？");
		Phone.waitForItems();
		assertEquals("下载日志", Phone.title());
	}
}
