import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/**
 * M11: local music by artist, album and genre: each lists its groups, choosing one plays only its
 * tracks, deleting one removes its files.
 */
public class MPlayerCategoryTest {
	/** Opens the category from the player; checks its title and groups; selects the group. */
	static PackScreen open(PlayerCanvas player, int code, String title, String groups, String group) throws Exception {
		Phone.choose(94, code);
		PackScreen pack = Phone.waitFor(PackScreen.class);
		Phone.waitUntil(title, () -> title.equals(Phone.get(pack, "title")));
		String[] names = new String[((java.util.Vector) Phone.get(pack, "items")).size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((DisplayItem) pack.itemAt(i)).text;
		}
		Arrays.sort(names);
		assertEquals(groups, Arrays.toString(names));
		while (!group.equals(((DisplayItem) pack.itemAt((Integer) Phone.get(pack, "selectedIndex"))).text)) {
			Object at = Phone.get(pack, "selectedIndex");
			Phone.key(Phone.DOWN);
			Phone.waitUntil("next group", () -> !at.equals(Phone.get(pack, "selectedIndex"))
					&& Boolean.FALSE.equals(Phone.get(pack, "pendingSelect")));
		}
		return pack;
	}

	/** Plays the selected group (fire, at a user's pace: the screen drops a second fire within 0.5 s); returns the player's tracks (sorted). */
	static String play(PlayerCanvas player, PackScreen pack, String group) throws Exception {
		Phone.waitUntil("0.5 s since the last fire", () -> System.currentTimeMillis() - (Long) Phone.get(pack, "lastActionTime") > 500);
		Phone.key(Phone.FIRE);
		Phone.waitFor(PlayerCanvas.class);
		Phone.waitUntil("group played", () -> group.equals(Phone.get(player, "listTitle")));
		String[][] rows = (String[][]) Phone.get(player, "songs");
		String[] played = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			played[i] = rows[i][0];
		}
		Arrays.sort(played);
		return Arrays.toString(played);
	}

	@Test
	public void groupsByArtistAlbumAndGenre() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		Phone.download("/rdp/v5.0/file/1001h.mp3", "1001.mp3");
		Phone.download("/rdp/v5.0/file/1013h.mp3", "sub/1013.mp3");
		Phone.download("/rdp/v5.0/file/1004h.mp3", "1004.mp3");
		Phone.choose(71);
		PlayerCanvas player = Phone.waitFor(PlayerCanvas.class);
		MPlayerScanTest.scan(player, 3);

		PackScreen artists = open(player, 79, "艺术家", "[林小雨, 王一山]", "林小雨");
		assertEquals("[回家的路, 月光小镇]", play(player, artists, "林小雨"));
		PackScreen albums = open(player, 80, "专辑", "[四季, 小镇故事]", "四季");
		assertEquals("[春天来了]", play(player, albums, "四季"));

		PackScreen genres = open(player, 81, "流派", "[民谣, 流行]", "流行");
		Phone.choose(35);
		Phone.waitUntil("group deleted", () -> genres.itemAt(1) == null);
		assertEquals("民谣", ((DisplayItem) genres.itemAt(0)).text);
		assertFalse(new File(Phone.card(), "1001.mp3").exists() || new File(Phone.card(), "sub/1013.mp3").exists());
		assertTrue(new File(Phone.card(), "1004.mp3").exists());
	}
}
