import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * M10: scanning the phone for music. An empty card gives an empty list; three tagged MP3s (one in a
 * sub-folder) are all found, with the progress lines, and OK plays them all; tags with long lyrics,
 * an unknown frame or padding give their titles; cancel stops the whole scan, not only the folder
 * it is in.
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

	/**
	 * Saves the server's file PATH as NAME under the card behind an ID3v2.4 tag of its own: the
	 * text frames FRAMES (id, text; USLT as the server writes lyrics), then PADDING zero bytes.
	 */
	static void tagged(String path, String name, int padding, String... frames) throws Exception {
		File file = Phone.download(path, name);
		byte[] d = java.nio.file.Files.readAllBytes(file.toPath());
		int audio = 10 + (d[6] << 21 | d[7] << 14 | d[8] << 7 | d[9]);
		java.io.ByteArrayOutputStream tag = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < frames.length; i += 2) {
			musicservice.MusicServer.frame(tag, frames[i], frames[i].equals("USLT") ? musicservice.MusicServer.lyrics(frames[i + 1])
					: musicservice.MusicServer.text(frames[i + 1]));
		}
		tag.write(new byte[padding]);
		java.nio.file.Files.write(file.toPath(), musicservice.MusicServer.id3(tag.toByteArray(), Arrays.copyOfRange(d, audio, d.length)));
	}

	/** Saves the card's MP3 NAME again in 200 folders many/0 to many/199: a scan long enough to be cancelled. */
	static void manyFolders(String name) throws Exception {
		for (int i = 0; i < 200; i++) {
			new File(Phone.card(), "many/" + i).mkdirs();
			java.nio.file.Files.copy(new File(Phone.card(), name).toPath(), new File(Phone.card(), "many/" + i + "/x.mp3").toPath());
		}
	}

	/** Long lyrics (a frame of 128 bytes or more) ahead of the title. */
	static final String LYRICS = "[00:00.00]月光洒在小镇的石板路上，我在等你回来。[00:10.00]晚风吹过窗前，星星一颗一颗亮起来。[00:20.00]回家的路很长，我们慢慢走。";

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

		// tags as other software writes them: long lyrics; a frame the reader doesn't know, and padding
		tagged("/rdp/v5.0/file/1002h.mp3", "lyrics.mp3", 0, "USLT", LYRICS, "TIT2", "长歌");
		tagged("/rdp/v5.0/file/1003h.mp3", "padded.mp3", 64, "TSSE", "LAME 3.100", "TIT2", "短歌");
		assertEquals("[回家的路=file:///e/sub/1013.mp3, 春天来了=file:///e/1004.mp3, 月光小镇=file:///e/1001.mp3, "
				+ "短歌=file:///e/padded.mp3, 长歌=file:///e/lyrics.mp3]", scan(player, 5));

		manyFolders("1004.mp3");
		Phone.choose(86);
		CollectionScreen scan = Phone.waitFor(CollectionScreen.class);
		Phone.waitUntil("scanning many/", () -> found(scan) > 5);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil("cancel ends the scan", () -> ((byte[][]) Phone.get(scan, "softKeyActions"))[0] != null);
		assertTrue("found " + found(scan), found(scan) < 100);
	}
}
