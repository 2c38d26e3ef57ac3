import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** M2: the categories from home (club picks, chart, all songs), a sub-group and back, past issues, refresh. */
public class MPlayerBrowseTest {
	/** Moves home's focus down to the slot (0 club picks, 1 first release, 2 chart, 3 all songs) and opens it. */
	static void slot(int n) throws Exception {
		Object home = Phone.current();
		while (!Integer.valueOf(n).equals(Phone.get(home, "selectedIndex"))) {
			String before = Phone.get(home, "selectedIndex") + "/" + Phone.get(home, "searchSelected");
			Phone.key(Phone.DOWN);
			Phone.waitUntil("home focus moves", () -> !before.equals(Phone.get(home, "selectedIndex") + "/" + Phone.get(home, "searchSelected")));
		}
		Phone.key(Phone.FIRE);
	}

	/** Moves a list screen's focus down to the entry (counted from 0). */
	static void focus(BaseScreen screen, int index) throws Exception {
		while (!Integer.valueOf(index).equals(Phone.get(screen, "selectedIndex"))) {
			Object before = Phone.get(screen, "selectedIndex");
			Phone.key(Phone.DOWN);
			Phone.waitUntil("focus moves", () -> !before.equals(Phone.get(screen, "selectedIndex")));
		}
	}

	/** The entries a list screen shows, in order. */
	static List<String> texts(BaseScreen screen) throws Exception {
		List<String> texts = new ArrayList<String>();
		for (Object item : (Vector) Phone.get(screen, "items")) {
			texts.add(((DisplayItem) item).text);
		}
		return texts;
	}

	/** The title a list screen draws (TrackListScreen's own title field holds its URL). */
	static String title(Object screen) throws Exception {
		java.lang.reflect.Field title = BaseScreen.class.getDeclaredField("title");
		title.setAccessible(true);
		return (String) title.get(screen);
	}

	/** Waits until the list screen is shown with the title and the entries, and takes keys again. */
	static <T extends BaseScreen> T shows(Class<T> type, String title, String... entries) throws Exception {
		Phone.waitUntil(title + " " + Arrays.toString(entries), () -> type.isInstance(Phone.current())
				&& title.equals(title(Phone.current())) && Boolean.FALSE.equals(Phone.get(Phone.current(), "inputLocked"))
				&& (entries.length == 0 || texts((BaseScreen) Phone.current()).equals(Arrays.asList(entries))));
		return type.cast(Phone.current());
	}

	@Test
	public void opensCategoriesSubGroupsPastIssuesAndRefreshes() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		slot(3);
		shows(ListScreen.class, "歌曲大全", "1.流行金曲", "2.摇滚民谣", "3.新歌速递", "4.经典老歌");
		Phone.key(Phone.FIRE);
		shows(ListScreen.class, "流行金曲", "1.华语流行", "2.欧美流行");
		Phone.key(Phone.RIGHT_SOFT);
		focus(shows(ListScreen.class, "歌曲大全", "1.流行金曲", "2.摇滚民谣", "3.新歌速递", "4.经典老歌"), 1);
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil("back home", MPlayerStartTest.HOME);

		slot(0);
		shows(ListScreen.class, "俱乐部特别推荐", "1.本周推荐", "2.会员专享");
		Phone.choose(97);
		shows(ListScreen.class, "往期回顾", "1.上期推荐");
		Phone.key(Phone.RIGHT_SOFT);
		shows(ListScreen.class, "俱乐部特别推荐", "1.本周推荐", "2.会员专享");
		String url = FileMediaStore.getInstance().getCacheDir() + MediaFileUtil.digestString(ListScreen.currentFileName);
		File cached = new File(Phone.home, ".microemulator/filesystem/" + url.substring("file:///".length()));
		assertTrue(cached.createNewFile());
		Phone.choose(110);
		Phone.waitUntil("the cached list is deleted", () -> !cached.exists());
		shows(ListScreen.class, "俱乐部特别推荐", "1.本周推荐", "2.会员专享");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil("back home", MPlayerStartTest.HOME);

		slot(2);
		shows(ListScreen.class, "无线音乐排行榜", "1.总榜", "2.新歌榜");
	}
}
