import static org.junit.Assert.*;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * C7, C8, C9: "now playing" from home shows the player; its menu scans the phone for MP3s, whose
 * OK plays them all, and a local track plays when chosen; artist groups the tracks and a group
 * plays only its songs; tags with long lyrics, an unknown frame or padding give their titles; cancel stops the whole scan, not
 * only the folder it is in.
 */
public class ClientLocalMusicTest {
	/** The current page's item at index, as text ("" while the page is being built). */
	static String item(int index) {
		try {
			return ((TextItem) ((ScreenCanvas) Phone.current()).rootItem.children.get(index)).getText();
		} catch (RuntimeException e) {
			return "";
		}
	}

	static Callable<Boolean> player(String title, int tracks) {
		return () -> Phone.current() instanceof PlayerScreen && title.equals(((PlayerScreen) Phone.current()).title)
				&& ((PlayerScreen) Phone.current()).rootItem.children.size() == 2 + tracks;
	}


	@Test
	public void scansPlaysAllAndGroupsByArtist() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		Phone.download("/rdp/v5.0/file/1001h.mp3", "songs/a.mp3");
		Phone.download("/rdp/v5.0/file/1004h.mp3", "songs/folk/b.mp3");
		Phone.download("/rdp/v5.0/file/1005h.mp3", "c.mp3");
		assertTrue(new File(Phone.card(), "songs/notes.txt").createNewFile());
		Phone.waitUntil("home", () -> Phone.current() instanceof ContentBrowserScreen
				&& ((ContentBrowserScreen) Phone.current()).softKeys.listenerId == 0);
		Phone.command("现在播放");
		Phone.waitUntil("player, no local tracks yet", player("本机-全部曲目", 0));

		Phone.command("扫描手机音乐");
		Phone.waitUntil("scan done", () -> Phone.current() instanceof MusicCategoryScreen && item(3).equals("扫描完毕"));
		assertEquals("扫描音乐文件数:3", item(2));
		Phone.command("确定");
		Phone.waitUntil("all tracks", player("本机-全部曲目", 3));
		String last = item(4);
		Phone.waitUntil("the tracks play one after another", () -> item(0).equals(last) && !"00:00".equals(item(1)));
		Phone.key(Phone.FIRE);
		Phone.waitUntil("the first track plays when chosen", () -> item(0).equals(item(2)));

		Phone.command("本机音乐分类", "艺术家");
		Phone.waitUntil("artists", () -> Phone.current() instanceof MusicCategoryScreen
				&& ((ScreenCanvas) Phone.current()).rootItem.children.size() == 2
				&& ((ScreenCanvas) Phone.current()).getFocusedItem() != null);
		if (!"王一山".equals(((TextItem) ((ScreenCanvas) Phone.current()).getFocusedItem()).getText())) {
			Phone.key(Phone.DOWN);
		}
		Phone.command("播放");
		Phone.waitUntil("the artist's songs only", player("王一山", 2));
		assertTrue(item(2).matches("本机-(春天来了|夏日午后)") && item(3).matches("本机-(春天来了|夏日午后)"));

		// tags as other software writes them: long lyrics; a frame the reader doesn't know, and padding
		MPlayerScanTest.tagged("/rdp/v5.0/file/1002h.mp3", "lyrics.mp3", 0, "USLT", MPlayerScanTest.LYRICS, "TIT2", "长歌");
		MPlayerScanTest.tagged("/rdp/v5.0/file/1003h.mp3", "padded.mp3", 64, "TSSE", "LAME 3.100", "TIT2", "短歌");
		Phone.command("扫描手机音乐");
		Phone.waitUntil("scan done", () -> Phone.current() instanceof MusicCategoryScreen && item(3).equals("扫描完毕"));
		Phone.command("确定");
		Phone.waitUntil("all tracks", player("本机-全部曲目", 5));
		assertTrue(Phone.itemTexts().toString(), Phone.itemTexts().containsAll(java.util.Arrays.asList("长歌", "短歌")));

		MPlayerScanTest.manyFolders("c.mp3");
		Phone.command("扫描手机音乐");
		Phone.waitUntil("scanning many/", () -> item(3).matches("扫描音乐文件数:([6-9]|\\d\\d+)"));
		Phone.command("取消");
		Phone.waitUntil("cancel ends the scan", () -> item(3).equals("扫描完毕"));
		assertTrue(item(2), Integer.parseInt(item(2).substring("扫描音乐文件数:".length())) < 100);
	}
}
