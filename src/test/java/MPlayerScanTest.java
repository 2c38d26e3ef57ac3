import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * M10: scanning the phone for music. An empty card gives an empty list; three tagged MP3s (one in a
 * sub-folder) are all found, with the progress lines, and OK plays them all; cancel stops the whole
 * scan, not only the folder it is in.
 */
public class MPlayerScanTest {

	/** The scan's "music files found" line, as a number (empty before the first progress). */
	static int found(CollectionScreen scan) {
		String n = ((DisplayItem) scan.itemAt(3)).text.substring("扫描音乐文件数:".length());
		return n.length() == 0 ? 0 : Integer.parseInt(n);
	}

	/** From the player: scan, wait for its end, check the found count and press OK; returns the tracks played (sorted). */
	static String scan(PlayerCanvas player, int found) throws Exception {
		Phone.choose(86);
		CollectionScreen scan = Phone.waitFor(CollectionScreen.class);
		Phone.waitUntil("scan ends", () -> ((byte[][]) Phone.get(scan, "softKeyActions"))[0] != null);
		assertTrue(((DisplayItem) scan.itemAt(0)).text.startsWith("正在扫描磁盘:"));
		assertEquals("扫描音乐文件数:" + found, ((DisplayItem) scan.itemAt(3)).text);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor(PlayerCanvas.class);
		Phone.waitUntil("all tracks played", () -> Phone.get(player, "songs") instanceof String[][]
				&& ((String[][]) Phone.get(player, "songs")).length == found && "本机-全部曲目".equals(Phone.get(player, "listTitle")));
		String[][] rows = (String[][]) Phone.get(player, "songs");
		String[] played = new String[found];
		for (int i = 0; i < found; i++) {
			played[i] = rows[i][0] + "=" + rows[i][1];
		}
		Arrays.sort(played);
		return Arrays.toString(played);
	}

	@Test
	public void scanFindsTheCardsMp3sAndPlaysThem() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		Phone.choose(71);
		PlayerCanvas player = Phone.waitFor(PlayerCanvas.class);
		assertEquals("[]", scan(player, 0));

		Phone.download("/rdp/v5.0/file/1001h.mp3", "1001.mp3");
		Phone.download("/rdp/v5.0/file/1013h.mp3", "sub/1013.mp3");
		Phone.download("/rdp/v5.0/file/1004h.mp3", "1004.mp3");
		assertEquals("[回家的路=file:///e/sub/1013.mp3, 春天来了=file:///e/1004.mp3, 月光小镇=file:///e/1001.mp3]",
				scan(player, 3));

		for (int i = 0; i < 200; i++) {
			new File(Phone.card(), "many/" + i).mkdirs();
			java.nio.file.Files.copy(new File(Phone.card(), "1004.mp3").toPath(), new File(Phone.card(), "many/" + i + "/x.mp3").toPath());
		}
		Phone.choose(86);
		CollectionScreen scan = Phone.waitFor(CollectionScreen.class);
		Phone.waitUntil("scanning many/", () -> found(scan) > 5);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil("cancel ends the scan", () -> ((byte[][]) Phone.get(scan, "softKeyActions"))[0] != null);
		assertTrue("found " + found(scan), found(scan) < 100);
	}
}
