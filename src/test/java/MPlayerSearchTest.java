import static org.junit.Assert.*;

import org.junit.Test;

/** M4: a search from home's search box finds the two songs with the word (a keyword of more than 20 characters from the search button's box opens in the search box); the search form refuses an empty keyword, finds the song for a keyword whose Base64 holds a '+' (sent escaped) and none for a word in no title. */
public class MPlayerSearchTest {
	@Test
	public void findsTitlesOrSaysNothingWasFound() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		Object home = Phone.current();
		Phone.key(Phone.UP);
		Phone.waitUntil("search button focused", () -> Integer.valueOf(4).equals(Phone.get(home, "selectedIndex")));
		Phone.key(Phone.UP);
		Phone.waitUntil("search box focused", () -> Boolean.TRUE.equals(Phone.get(home, "searchSelected")));
		Phone.key(Phone.FIRE);
		Phone.type(""); // no keyword: the search button then asks for one in its own box
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		Phone.key(Phone.DOWN);
		Phone.waitUntil("search button focused", () -> Boolean.FALSE.equals(Phone.get(home, "searchSelected")));
		Thread.sleep(500); // home takes one fire per half second
		Phone.key(Phone.FIRE);
		Phone.type("月光月光月光月光月光月光月光月光月光月光月光"); // 22 characters, where that box takes 40
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		Phone.key(Phone.UP);
		Phone.waitUntil("search box focused", () -> Boolean.TRUE.equals(Phone.get(home, "searchSelected")));
		Thread.sleep(500);
		Phone.key(Phone.FIRE);
		assertEquals("the search box opens with that keyword", "月光月光月光月光月光月光月光月光月光月光月光",
				Phone.waitFor(javax.microedition.lcdui.TextBox.class).getString());
		Phone.type("月光");
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		Phone.key(Phone.DOWN);
		Phone.waitUntil("search button focused again", () -> Boolean.FALSE.equals(Phone.get(home, "searchSelected")));
		Thread.sleep(500); // home takes one fire per half second
		Phone.key(Phone.FIRE);
		MPlayerBrowseTest.shows(TrackListScreen.class, "搜索结果", "1.月光小镇 - 林小雨", "2.窗前月光 - 陈默");

		Phone.choose(18, 22);
		SearchScreen form = Phone.waitFor(SearchScreen.class);
		Phone.choose(42);
		MPlayerHomeServicesTest.alertSaying("搜索内容不能为空");
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("back to the form", () -> Phone.current() == form);
		Phone.key(Phone.FIRE);
		Phone.type("秋叶"); // its Base64 holds a '+', sent escaped
		Phone.waitUntil("keyword in the form", () -> Phone.current() == form && "秋叶".equals(form.txtSearch.text));
		Phone.choose(42);
		MPlayerBrowseTest.shows(TrackListScreen.class, "搜索结果", "1.秋叶 - 王一山");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil("back to the form", () -> Phone.current() == form);
		Thread.sleep(500); // a form takes one fire per half second
		Phone.key(Phone.FIRE);
		Phone.type("火车");
		Phone.waitUntil("keyword in the form", () -> Phone.current() == form && "火车".equals(form.txtSearch.text));
		Phone.choose(42);
		AlertScreen alert = Phone.waitFor(AlertScreen.class);
		Phone.waitUntil("nothing found", () -> Phone.text(alert).equals("没有找到符合条件的记录"));
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("back to the form", () -> Phone.current() == form);
		Phone.key(Phone.RIGHT_SOFT);
		MPlayerBrowseTest.shows(TrackListScreen.class, "搜索结果");
		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitUntil("the list still goes back home", MPlayerStartTest.HOME);
	}
}
