import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** M6, M12: listening online to a song of the detail page (its key 1) plays it with its title, lyrics and time, and lists it in online-recent (its ten newest). */
public class MPlayerOnlinePlayTest {
	@Test
	public void listensOnlineAndAsksUnpaidUsersToSubscribe() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		UiController.instance.dispatchAction(12,
				new Object[] { "http://203.0.113.29/rdp/v5.0/getcontentinfo.aspx?contentid=1001", "new", "1" });
		final ContentListScreen detail = Phone.waitFor(ContentListScreen.class);
		Phone.waitUntil("song details", () -> detail.currentSong != null);
		Phone.key('3'); // no ring-back tone for this song: nothing happens
		Thread.sleep(300);
		assertSame(detail, Phone.current());
		Phone.key('1'); // listen online, as the menu's entry 36

		final PlayerCanvas player = Phone.waitFor(PlayerCanvas.class);
		Phone.waitUntil("the song in online-recent", () -> "在线-最近播放".equals(Phone.get(player, "listTitle"))
				&& "月光小镇".equals(Phone.get(player, "songTitle")));
		Phone.waitUntil("playing, time moving, lyrics from the stream's ID3 tag", () -> !((Boolean) Phone.get(player, "paused"))
				&& (Long) Phone.get(player, "position") > 500000L && Phone.get(player, "currentLyric") != null
				&& ((String[]) Phone.get(player, "currentLyric"))[0].startsWith("月光洒在小镇"));
		assertEquals("a first start plays at full volume", 100,
				((javax.microedition.media.control.VolumeControl) Phone.get(player, "volumeControl")).getLevel());
		Vector recent = HistoryStore.getInstance().getOnlineRecent();
		assertEquals("月光小镇", ((ProfileData) recent.elementAt(0)).title);
		assertTrue(((ProfileData) recent.elementAt(0)).path.endsWith("/file/1001p.mp3"));

		// the service answered order 0 (not subscribed): after the first part the player stops and offers the order
		AlertScreen order = Phone.waitFor(AlertScreen.class);
		assertTrue(Phone.text(order).contains("您确认要订购吗"));
		assertTrue((Boolean) Phone.get(player, "paused"));

		// online-recent keeps the ten newest, newest first: played again, a listed song stays listed and drops none
		for (int id : new int[] { 1003, 1004, 1007, 1008, 1011, 1013, 1015, 1017, 1019, 1008 }) {
			listen(id);
		}
		assertEquals("all ten still listed", 10, HistoryStore.getInstance().getOnlineRecent().size());
		listen(1021);
		recent = HistoryStore.getInstance().getOnlineRecent();
		assertEquals(10, recent.size());
		assertTrue(((ProfileData) recent.elementAt(0)).path.endsWith("/file/1021p.mp3"));
		assertTrue("the oldest is the one dropped", ((ProfileData) recent.elementAt(9)).path.endsWith("/file/1003p.mp3"));
		assertTrue("the newest has the highest number", Integer.parseInt(((ProfileData) recent.elementAt(0)).order)
				> Integer.parseInt(((ProfileData) recent.elementAt(1)).order));
	}

	/** Cancels the order offered, opens the detail of song ID as a list entry does and listens (its key 1) until the order is offered again. */
	static void listen(int id) throws Exception {
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor(PlayerCanvas.class);
		UiController.instance.dispatchAction(12,
				new Object[] { "http://203.0.113.29/rdp/v5.0/getcontentinfo.aspx?contentid=" + id, "new", "1" });
		Phone.waitUntil("details of " + id, () -> Phone.current() instanceof ContentListScreen
				&& ((ContentListScreen) Phone.current()).currentSong != null
				&& ("" + id).equals(((ContentListScreen) Phone.current()).currentSong.contentId));
		Phone.key('1');
		Phone.waitUntil("the order offered", () -> Phone.current() instanceof AlertScreen
				&& Phone.text((AlertScreen) Phone.current()).contains("您确认要订购吗"));
	}
}
