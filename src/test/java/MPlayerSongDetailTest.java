import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/** M5: a song's detail shows its title, description and the commands its rights flags (and discount) allow; on the way, a song list's past issues (M3). */
public class MPlayerSongDetailTest {
	/** Waits for the detail of the song and checks its text and its soft-key commands (left list). */
	static ContentListScreen detail(String title, String artist, int... commands) throws Exception {
		Phone.waitUntil(title, () -> Phone.current() instanceof ContentListScreen && title.equals(((AlertScreen) Phone.current()).title));
		ContentListScreen detail = (ContentListScreen) Phone.current();
		assertTrue(Phone.text(detail), Phone.text(detail).contains("歌手：" + artist));
		assertEquals(title, Arrays.toString(commands), Arrays.toString((byte[]) Phone.get(detail.toolbar, "itemsA")));
		return detail;
	}

	/** Goes back from the detail to the song list and opens its entry (counted from 0). */
	static void open(String list, int entry) throws Exception {
		Phone.key(Phone.RIGHT_SOFT);
		MPlayerBrowseTest.focus(MPlayerBrowseTest.shows(TrackListScreen.class, list), entry);
		Phone.choose(26);
	}

	@Test
	public void offersTheCommandsTheRightsFlagsAllow() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		MPlayerBrowseTest.slot(0);
		MPlayerBrowseTest.shows(ListScreen.class, "俱乐部特别推荐", "1.本周推荐", "2.会员专享");
		Phone.key(Phone.FIRE);
		MPlayerBrowseTest.shows(TrackListScreen.class, "本周推荐");
		Phone.key(Phone.FIRE);
		detail("月光小镇", "林小雨", 36, 44, 45, 98, 18, 2); // control 1011: listen, both downloads
		open("本周推荐", 1);
		detail("春天来了", "王一山", 36, 98, 18, 2); // 1000: listen only
		open("本周推荐", 2);
		detail("星空下", "周小北", 36, 44, 45, 16, 98, 18, 2); // 1111: and the ring-back tone

		Phone.key(Phone.RIGHT_SOFT);
		MPlayerBrowseTest.shows(TrackListScreen.class, "本周推荐");
		Phone.choose(97); // the song list's past issues
		MPlayerBrowseTest.shows(ListScreen.class, "往期回顾", "1.上期推荐");
		Phone.choose(18, 103); // navigation: club picks
		MPlayerBrowseTest.focus(MPlayerBrowseTest.shows(ListScreen.class, "俱乐部特别推荐"), 1);
		Phone.choose(26);
		MPlayerBrowseTest.shows(TrackListScreen.class, "会员专享");
		Phone.choose(26);
		detail("秋叶", "王一山", 44, 45, 98, 100, 99, 18, 2); // 0011 in the club's list: downloads, club commands
		open("会员专享", 3);
		detail("小小梦想", "周小北", 36, 44, 45, 101, 98, 100, 99, 18, 2); // a sale song: discount details
		Phone.choose(101);
		MPlayerHomeServicesTest.alertSaying("特惠：本地测试期间下载免费");
	}
}
