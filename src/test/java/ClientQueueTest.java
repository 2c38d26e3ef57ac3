import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** C12 the download queue: entries scheduled from song details, moved, deleted with their partial files, downloaded, all deleted. */
public class ClientQueueTest {
	/** Schedules song INDEX of the first-release list, then goes home; gives the song's details. */
	static MediaInfo queueSong(int index) throws Exception {
		MediaInfo song = ClientDownloadTest.song(index);
		ClientDownloadTest.confirm("定时下载");
		assertEquals("添加成功!", ClientDownloadTest.dialog());
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("the detail again", ClientListenTest.page(3));
		Phone.command("导航", "主界面");
		return song;
	}

	/** Focuses entry I of the page and chooses LABEL (if not null) from its menu. */
	static void on(int i, String label) throws Exception {
		ContainerPanel root = ((ScreenCanvas) Phone.current()).rootItem;
		Phone.waitUntil("laid out", () -> root.laidOut);
		Phone.settled();
		while (root.selectedIndex != i) {
			Phone.key(root.selectedIndex < i ? Phone.DOWN : Phone.UP);
		}
		if (label != null) {
			Phone.command(label);
		}
	}

	/** Answers the confirmation shown with OK. */
	static void ok(String question) throws Exception {
		assertEquals(question, ClientDownloadTest.dialog());
		Phone.key(Phone.LEFT_SOFT);
	}

	@Test
	public void reordersDeletesAndDownloadsEntries() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		int hour = ClientScheduledTest.hour();
		MPlayerDownloadTest.window(hour + 2, hour); // the timer keeps still
		for (int i = 0; i < 5; i++) {
			queueSong(i);
		}
		File partial = new File(Phone.card(), "music/12530/1013h.tmp");
		int size = MPlayerDownloadTest.served("http://203.0.113.29/rdp/v5.0/file/1013h.mp3").length;
		java.nio.file.Files.write(partial.toPath(), new byte[(size + 1) / 2]); // half of 回家的路, as a stopped download leaves it
		Phone.waitUntil("home", ClientListenTest.page(0));
		Phone.command("定时下载任务");
		Phone.waitForItems("1.月光小镇0%", "2.窗前月光0%", "3.回家的路50%", "4.星空下0%", "5.雨后彩虹0%");
		for (int i : new int[] { 0, 1, 4, 0 }) { // each entry's menu: its own commands once, then the page's
			on(i, null);
			assertEquals((i == 0 ? "[立即下载, 下移选中项," : i == 4 ? "[立即下载, 上移选中项," : "[立即下载, 下移选中项, 上移选中项,")
					+ " 删除选中项, 删除全部, 查看下载日志, 设置下载时间, 导航, 退出, 返回]", Phone.menuLabels().toString());
		}
		on(2, "上移选中项");
		Phone.waitForItems("1.月光小镇0%", "2.回家的路50%", "3.窗前月光0%", "4.星空下0%", "5.雨后彩虹0%");
		on(0, "下移选中项");
		Phone.waitForItems("1.回家的路50%", "2.月光小镇0%", "3.窗前月光0%", "4.星空下0%", "5.雨后彩虹0%");
		on(0, "删除选中项");
		ok("确定删除选中项吗？");
		Phone.waitForItems("1.月光小镇0%", "2.窗前月光0%", "3.星空下0%", "4.雨后彩虹0%");
		assertFalse("the partial file is deleted too", partial.exists());

		MPlayerDownloadTest.window(hour, hour - 1); // after a delete, the timer still downloads the first entry
		ClientScheduledTest.tick();
		MPlayerDownloadTest.window(hour + 2, hour);
		Phone.waitForItems("1.窗前月光0%", "2.星空下0%", "3.雨后彩虹0%");
		assertTrue(new File(Phone.card(), "music/12530/1001h.mp3").exists());

		on(2, "立即下载");
		DownloadCanvas canvas = Phone.waitFor(DownloadCanvas.class);
		Phone.downloaded(canvas);
		assertEquals("雨后彩虹", canvas.title);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitForItems("1.窗前月光0%", "2.星空下0%");
		on(1, "删除全部");
		ok("确定要删除全部项吗？");
		Phone.waitForItems();
		assertEquals(2, RecordQueue.getInstance().getFinishedTasks().size());
	}
}
