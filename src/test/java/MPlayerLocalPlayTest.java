import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * M7, M8, M12: tagged MP3s on the card play from "all tracks" (with their lyrics, one after the
 * other in sequential mode), show their tag in the file properties, go into and out of the
 * favourites, and can be deleted; a song whose file is gone is reported.
 */
public class MPlayerLocalPlayTest {
	static String[][] songs(PlayerCanvas player) throws Exception {
		return (String[][]) Phone.get(player, "songs");
	}

	/** The media player's state, or -1 without one. */
	static int state() throws Exception {
		Player p = (Player) Phone.get(PlayerCanvas.class, "activePlayer");
		return p == null ? -1 : p.getState();
	}

	static long time() throws Exception {
		Player p = (Player) Phone.get(PlayerCanvas.class, "activePlayer");
		return p == null ? -1 : p.getMediaTime();
	}

	@Test
	public void playsAllTracksAndKeepsFavourites() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		Phone.download("/rdp/v5.0/file/1002h.mp3", "music/a.mp3");
		Phone.download("/rdp/v5.0/file/1015h.mp3", "music/b.mp3");
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		final boolean[] scanned = { false };
		FileMediaStore.getInstance().scanMusic((disk, dirs, files, songs) -> scanned[0] |= disk == null); // as "scan phone music"
		Phone.waitUntil("scanned", () -> scanned[0]);
		Phone.choose(71);
		final PlayerCanvas player = Phone.waitFor(PlayerCanvas.class);
		Phone.choose(75, 78);
		Phone.waitUntil("all tracks", () -> "本机-全部曲目".equals(Phone.get(player, "listTitle")) && songs(player).length == 2);
		final String first = songs(player)[0][0], second = songs(player)[1][0];
		Phone.waitUntil("the first playing with its lyrics, time moving", () -> first.equals(Phone.get(player, "songTitle"))
				&& time() > 300000L && Phone.get(player, "currentLyric") != null
				&& ((String[]) Phone.get(player, "currentLyric"))[0].startsWith(first.equals("窗前月光") ? "窗前的月光" : "星空下我们"));
		Phone.waitUntil("then the second (sequential mode)", () -> second.equals(Phone.get(player, "songTitle"))
				&& state() == Player.STARTED);

		Phone.choose(107);
		AlertScreen properties = Phone.waitFor(AlertScreen.class);
		String text = Phone.text(properties);
		assertTrue(text, text.contains(first) && text.contains("e/music/"));
		assertTrue(text, first.equals("窗前月光") ? text.contains("陈默") && text.contains("夜色")
				: text.contains("周小北") && text.contains("星空"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitFor(PlayerCanvas.class);

		Phone.choose(73);
		Phone.choose(75, 85);
		Phone.waitUntil("my favourites", () -> "本机-我的最爱".equals(Phone.get(player, "listTitle"))
				&& songs(player).length == 1 && songs(player)[0][0].equals(first));
		Phone.choose(82);
		Phone.waitUntil("removed", () -> songs(player).length == 0);
		assertEquals(0, HistoryStore.getInstance().getLocalFavorite().size());

		Phone.choose(75, 78);
		Phone.waitUntil("all tracks again", () -> "本机-全部曲目".equals(Phone.get(player, "listTitle")) && songs(player).length == 2);
		final String path = songs(player)[0][1];
		Phone.choose(83);
		Phone.waitFor(AlertScreen.class);
		Phone.key(Phone.LEFT_SOFT); // confirm
		Phone.waitUntil("file deleted", () -> songs(player).length == 1 && !songs(player)[0][1].equals(path)
				&& !new java.io.File(Phone.card(), path.substring("file:///e/".length())).exists());

		Phone.waitFor(PlayerCanvas.class);
		final String last = songs(player)[0][0]; // its file goes from the card behind the app's back
		assertTrue(new java.io.File(Phone.card(), songs(player)[0][1].substring("file:///e/".length())).delete());
		Phone.choose(75, 78);
		AlertScreen failed = Phone.waitFor(AlertScreen.class);
		Phone.waitUntil("reported", () -> Phone.text(failed).equals(last + "无法正常播放"));
	}
}
