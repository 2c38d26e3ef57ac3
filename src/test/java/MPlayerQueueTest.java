import static org.junit.Assert.*;

import java.io.File;
import java.util.Vector;

import org.junit.Test;

/** M16 the download queue: entries queued from song details, moved up and down, deleted with their partial files. */
public class MPlayerQueueTest {
	static DownloadScreen queue;

	/** Queues song INDEX of the first-release list for later (44 -> 37), then goes home. */
	static void queueSong(int index) throws Exception {
		MPlayerDownloadTest.firstRelease();
		ContentListScreen detail = MPlayerDownloadTest.openSong(index);
		MPlayerDownloadTest.confirm(44, 37);
		queue = Phone.waitFor(DownloadScreen.class);
		while (Phone.current() != detail) {
			Phone.key(Phone.RIGHT_SOFT);
			Thread.sleep(250);
		}
		MPlayerDownloadTest.home();
	}

	static String entries() throws Exception {
		StringBuffer b = new StringBuffer();
		Vector items = (Vector) Phone.get(queue, "items");
		for (int i = 0; i < items.size(); i++) {
			b.append(((DisplayItem) items.elementAt(i)).text).append(';');
		}
		return b.toString();
	}

	/** Selects entry I and chooses COMMAND from its menu. */
	static void on(int i, int command) throws Exception {
		while ((Integer) Phone.get(queue, "selectedIndex") != i) {
			Phone.key((Integer) Phone.get(queue, "selectedIndex") < i ? Phone.DOWN : Phone.UP);
			Thread.sleep(250);
		}
		Phone.choose(command);
	}

	static void waitEntries(String expected) throws Exception {
		try {
			Phone.waitUntil(expected, () -> expected.equals(entries()));
		} catch (AssertionError e) {
			assertEquals(expected, entries());
		}
	}

	@Test
	public void reordersAndDeletesEntries() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		MPlayerDownloadTest.window(MPlayerDownloadTest.hour() + 2, MPlayerDownloadTest.hour()); // the timer keeps still
		for (int i = 0; i < 3; i++) {
			queueSong(i);
		}
		File partial = new File(Phone.card(), "music/12530/1013h.tmp");
		int size = MPlayerDownloadTest.served("http://203.0.113.29/rdp/v5.0/file/1013h.mp3").length;
		java.nio.file.Files.write(partial.toPath(), new byte[(size + 1) / 2]); // half of 回家的路, as a stopped download leaves it
		Phone.choose(24);
		queue = Phone.waitFor(DownloadScreen.class);
		waitEntries("1.月光小镇 0%;2.窗前月光 0%;3.回家的路 50%;");
		on(2, 50);
		waitEntries("1.月光小镇 0%;2.回家的路 50%;3.窗前月光 0%;");
		on(0, 51);
		waitEntries("1.回家的路 50%;2.月光小镇 0%;3.窗前月光 0%;");
		on(0, 35);
		Phone.waitUntil("delete confirmation", () -> Phone.current().getClass() == AlertScreen.class);
		Phone.key(Phone.LEFT_SOFT);
		waitEntries("1.月光小镇 0%;2.窗前月光 0%;");
		assertFalse("the partial file is deleted too", partial.exists());

		for (int i = 0; i < 5 && !(Phone.current() instanceof MenuCanvas); i++) {
			Phone.key(Phone.RIGHT_SOFT); // back, as often as it takes
			Thread.sleep(250);
		}
		queueSong(3); // after a delete, a new entry still goes last, and moves
		Phone.choose(24);
		queue = Phone.waitFor(DownloadScreen.class);
		waitEntries("1.月光小镇 0%;2.窗前月光 0%;3.星空下 0%;");
		on(1, 51);
		waitEntries("1.月光小镇 0%;2.星空下 0%;3.窗前月光 0%;");

		Phone.choose(90);
		Phone.waitUntil("delete-all confirmation", () -> Phone.current().getClass() == AlertScreen.class);
		Phone.key(Phone.LEFT_SOFT);
		waitEntries("");
	}
}
