import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** M14 download a song now, as a new user: detail, charge confirmation, progress, the served bytes on the card, the player. */
public class MPlayerDownloadTest {
	/** Opens the first-release list from home. */
	static TrackListScreen firstRelease() throws Exception {
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		while ((Integer) Phone.get(Phone.current(), "selectedIndex") != 1) {
			Phone.key(Phone.DOWN);
			Thread.sleep(300);
		}
		Phone.key(Phone.FIRE);
		return Phone.waitFor(TrackListScreen.class);
	}

	/** Opens the detail of song number INDEX (0 = first) of the list shown. */
	static ContentListScreen openSong(int index) throws Exception {
		TrackListScreen list = Phone.waitFor(TrackListScreen.class);
		list.selectIndex(index); // as a tap on the row does
		Thread.sleep(250);
		Phone.key(Phone.FIRE);
		ContentListScreen detail = Phone.waitFor(ContentListScreen.class);
		Phone.waitUntil("detail loaded", () -> detail.currentSong != null && Phone.get(detail, "acceptedKeys") != null);
		return detail;
	}

	/** Goes home through the navigation submenu (18 -> 0). */
	static void home() throws Exception {
		Phone.choose(18, 0);
		Phone.waitUntil("home", MPlayerStartTest.HOME);
	}

	/** Chooses COMMAND (submenu SUB) on the song detail and answers the charge confirmation with OK. */
	static void confirm(int command, int sub) throws Exception {
		Phone.choose(command, sub);
		Phone.waitUntil("charge confirmation", () -> Phone.current().getClass() == AlertScreen.class);
		assertEquals("本地测试，免费", Phone.text((AlertScreen) Phone.current()));
		Phone.key(Phone.LEFT_SOFT);
	}

	/**
	 * Sets the hours of the queue's download window, as the download-time screen saves them, once
	 * the timers sleep: a round reloads the settings, and one run between these lines would undo them.
	 */
	static void window(int start, int end) throws Exception {
		Phone.waitUntil("the timers asleep", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t ->
				(t instanceof RecordPoller || t instanceof DownloadFlags) && t.getState() != Thread.State.TIMED_WAITING));
		ConfigStore config = ConfigStore.getInstance();
		config.downloadStartHour = "" + (start + 24) % 24;
		config.downloadEndHour = "" + (end + 24) % 24;
		config.save();
	}

	static int hour() {
		return java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
	}

	/** The server's file, fetched through the proxy as the phone does. */
	static byte[] served(String url) throws Exception {
		java.io.InputStream in = new java.net.URL(url).openStream();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		return out.toByteArray();
	}

	@Test
	public void downloadsNowAndOpensInPlayer() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		firstRelease();
		String url = openSong(0).currentSong.highQualityUrl;
		confirm(44, 32);
		DownloadCanvas canvas = Phone.waitFor(DownloadCanvas.class);
		Phone.downloaded(canvas);
		assertEquals(100, canvas.percent);
		assertEquals("完成/总共:40K/40K", canvas.progressText);
		File saved = new File(Phone.card(), "music/12530/1001h.mp3");
		assertArrayEquals(served(url), Files.readAllBytes(saved.toPath()));
		assertEquals(Arrays.asList("OperateRecord contentid=1001 attachid=1001 groupcode=ring size=" + served(url).length),
				Phone.server.reports());
		String path = "file:///e/music/12530/1001h.mp3";
		assertEquals(path, ((ProfileData) HistoryStore.getInstance().getLatestDownloads().elementAt(0)).path);
		assertEquals("月光小镇", ((DownloadRecord) RecordQueue.getInstance().getFinishedTasks().get("1")).title);

		Phone.key(Phone.LEFT_SOFT); // open: the player gets the latest downloads
		PlayerCanvas player = Phone.waitFor(PlayerCanvas.class);
		Phone.waitUntil("player holds the file", () -> path.equals(((String[][]) Phone.get(player, "songs"))[0][1]));
	}
}
