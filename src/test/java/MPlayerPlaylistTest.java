/*
 * Scans one MP3 into the local library, opens the player on all tracks, then drives the playlist
 * screens: creating 夜曲, filling it with the playing song, playing it, and checking that reopening
 * local music keeps it. The song is then removed and added again, the playlist is deleted with its
 * songs, and an empty name gets a notice after which a new name still creates a list. Item index 4
 * of the lists screen serves as the marker of the user's playlist, appearing on creation and gone
 * after deletion.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** M9: a new playlist is created, filled with the player's song, played (and kept when local music reopens the player), edited and deleted (with its songs); a name entered after the empty-name notice still creates one. */
public class MPlayerPlaylistTest {
	/** Moves the screen's selection down to the item "N.NAME". */
	static void select(BaseScreen screen, String name) throws Exception {
		// At most eight presses, so a missing name ends in the assertion below rather than looping
		// forever; matching with the dot means Jazz does not match 1.MyJazz.
		for (int i = 0; i < 8 && !selected(screen).endsWith("." + name); i++) {
			Phone.key(Phone.DOWN);
			Thread.sleep(250);
		}
		assertTrue(selected(screen), selected(screen).endsWith("." + name));
	}

	static String selected(BaseScreen screen) throws Exception {
		// A negative selectedIndex means nothing is selected and yields an empty text, which never
		// matches, so select keeps pressing down.
		int at = (Integer) Phone.get(screen, "selectedIndex");
		return at < 0 ? "" : ((DisplayItem) screen.itemAt(at)).text;
	}

	@Test
	public void createsFillsPlaysEditsAndDeletesAPlaylist() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		Phone.download("/rdp/v5.0/file/1002h.mp3", "music/a.mp3");
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		final boolean[] scanned = { false };
		// The flag turns true once the scan reports a null disk and stays true through any later
		// callbacks.
		FileMediaStore.getInstance().scanMusic((disk, dirs, files, songs) -> scanned[0] |= disk == null);
		Phone.waitUntil("scanned", () -> scanned[0]);
		Phone.choose(71);
		final PlayerCanvas player = Phone.waitFor(PlayerCanvas.class);
		Phone.choose(75, 78);
		Phone.waitUntil("all tracks", () -> "窗前月光".equals(Phone.get(player, "songTitle")));

		Phone.choose(6);
		PlaylistScreen lists = Phone.waitFor(PlaylistScreen.class);
		Phone.choose(13);
		((TextBox) Phone.waitFor(TextBox.class)).setString("夜曲");
		Phone.command(Command.OK);
		Phone.waitFor(PlaylistScreen.class);
		Phone.waitUntil("created", () -> lists.itemAt(4) != null);
		select(lists, "夜曲");
		Phone.choose(14);
		final PlaylistForm form = Phone.waitFor(PlaylistForm.class);
		Phone.choose(41);
		Phone.waitUntil("filled with the player's song", () -> form.itemAt(0) != null
				&& "1.窗前月光".equals(((DisplayItem) form.itemAt(0)).text));

		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor(PlaylistScreen.class);
		select(lists, "夜曲");
		Phone.choose(12);
		Phone.waitFor(PlayerCanvas.class);
		// Kept as a callable so the same check runs both before and after local music rebuilds the
		// list.
		java.util.concurrent.Callable<Boolean> playlist = () -> "夜曲".equals(Phone.get(player, "listTitle"))
				&& Phone.get(player, "songs") != null && ((String[][]) Phone.get(player, "songs")).length == 1;
		Phone.waitUntil("playing the playlist", () -> playlist.call() && "窗前月光".equals(Phone.get(player, "songTitle")));
		MPlayerDownloadTest.home();
		java.io.ByteArrayOutputStream out = Phone.printed();
		Phone.choose(71); // local music rebuilds the player's list (its second playSongs): the same playlist
		// Removing each playsongs-state-1 first means only a later state, from the rebuild,
		// satisfies the wait.
		Phone.waitUntil("rebuilt", () -> out.toString().replace("playsongs-state-1", "").contains("playsongs-state"));
		Phone.waitUntil("the same playlist", playlist);

		Phone.choose(6);
		Phone.waitFor(PlaylistScreen.class);
		select(lists, "夜曲");
		Phone.choose(14);
		Phone.waitFor(PlaylistForm.class);
		select(form, "窗前月光");
		Phone.choose(35);
		Phone.waitUntil("song removed", () -> form.itemAt(0) == null && HistoryStore.getInstance().getItems("夜曲").isEmpty());
		Phone.choose(41);
		Phone.waitUntil("song added again", () -> form.itemAt(0) != null);

		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor(PlaylistScreen.class);
		select(lists, "夜曲");
		Phone.choose(54);
		Phone.key(Phone.LEFT_SOFT); // confirm
		// Deletion is checked both on screen and in the store's song count.
		Phone.waitUntil("deleted", () -> lists.itemAt(4) == null && HistoryStore.getInstance().loadAllSongs().size() == 4);
		assertTrue("its songs go with it", HistoryStore.getInstance().getItems("夜曲").isEmpty());

		Phone.choose(13);
		TextBox box = Phone.waitFor(TextBox.class);
		box.setString("");
		Phone.command(Command.OK);
		MPlayerHomeServicesTest.alertSaying("播放列表名称不能为空");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("notice closed", () -> !(Phone.current() instanceof AlertScreen));
		UiController.display.setCurrent(box); // the notice returns to the box when it opened over it (it often does)
		Phone.waitFor(TextBox.class).setString("Jazz");
		Phone.command(Command.OK);
		// Requiring the lists screen as current rules out a pass while the box or the notice is
		// still shown.
		Phone.waitUntil("created after the notice", () -> Phone.current() == lists && lists.itemAt(4) != null);
		select(lists, "Jazz");
	}
}
