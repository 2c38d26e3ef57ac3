/*
 * Opens the first-release list from home, then a catalog leaf whose twelve songs span two pages,
 * turning forward, back and forward again before returning to the catalog.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** M3: first release from home, and a catalog leaf's song list turned page by page (10 a page). */
public class MPlayerSongListTest {
	@Test
	public void showsSongListsPageByPage() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		MPlayerBrowseTest.slot(1);
		MPlayerBrowseTest.shows(TrackListScreen.class, "无线首发", "1.月光小镇 - 林小雨", "2.窗前月光 - 陈默", "3.回家的路 - 林小雨",
				"4.星空下 - 周小北", "5.雨后彩虹 - 苏晴", "6.灯火阑珊 - 陈默");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil("back home", MPlayerStartTest.HOME);

		MPlayerBrowseTest.slot(3);
		ListScreen catalog = MPlayerBrowseTest.shows(ListScreen.class, "歌曲大全");
		MPlayerBrowseTest.focus(catalog, 2);
		Phone.key(Phone.FIRE);
		TrackListScreen list = MPlayerBrowseTest.shows(TrackListScreen.class, "新歌速递");
		// A page holds its songs plus one more text item: ten plus one makes 11 here, and the
		// second page's two songs plus its page line make 3.
		assertEquals(11, MPlayerBrowseTest.texts(list).size());
		assertEquals("1.月光小镇 - 林小雨", MPlayerBrowseTest.texts(list).get(0));
		assertEquals("10.雨后彩虹 - 苏晴", MPlayerBrowseTest.texts(list).get(9));
		Phone.key(Phone.RIGHT);
		MPlayerBrowseTest.shows(TrackListScreen.class, "新歌速递", "11.灯火阑珊 - 陈默", "12.小小梦想 - 周小北", "1/2)");
		Phone.key(Phone.LEFT);
		Phone.waitUntil("first page again", () -> MPlayerBrowseTest.texts(list).size() == 11);
		// Menu command 28 must reach the same second page the RIGHT key did.
		Phone.choose(28);
		Phone.waitUntil("second page again", () -> MPlayerBrowseTest.texts(list).size() == 3);
		Phone.key(Phone.RIGHT_SOFT);
		MPlayerBrowseTest.shows(ListScreen.class, "歌曲大全", "1.流行金曲", "2.摇滚民谣", "3.新歌速递", "4.经典老歌");
	}
}
