/*
 * Goes from home into two catalog lists and opens three songs, checking each detail page's title
 * and description and then which of the four song commands its menu offers: listening only, all
 * four, and both downloads without listening or the tone.
 */
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/** C5: a song's detail shows its title, description and the commands its rights flags allow. */
public class ClientSongDetailTest {
	static final String LISTEN = "在线听歌", HIGH = "下载振铃(高清)", LOW = "下载振铃(精简)", TONE = "设置为彩铃";

	/**
	 * Waits until the page's items are exactly the one description, so the menu is read from the
	 * loaded detail and not from the list left behind; the returned labels are what the flag
	 * checks test.
	 */
	static List<String> detail(String title, String description) throws Exception {
		Phone.waitForItems(description);
		assertEquals(title, ((ScreenCanvas) Phone.current()).getTitle());
		return Phone.menuLabels();
	}

	@Test
	public void offersTheCommandsItsFlagsAllow() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		Phone.waitUntil("home", ClientCatalogTest.HOME);
		Phone.fireItem(0);
		Phone.waitForItems("1.本周推荐", "2.会员专享");
		Phone.fireItem(0);
		Phone.waitUntil("list 本周推荐", () -> Phone.itemTexts().contains("2.春天来了 - 王一山"));
		Phone.fireItem(1);
		List<String> menu = detail("春天来了", "歌手：王一山，专辑：四季，流派：民谣");
		assertTrue(menu.toString(), menu.contains(LISTEN) && !menu.contains(HIGH) && !menu.contains(LOW) && !menu.contains(TONE));

		Phone.command("返回");
		// Waiting for a later entry of the list proves it is shown again before its third entry,
		// index 2, is fired.
		Phone.waitUntil("list 本周推荐", () -> Phone.itemTexts().contains("3.星空下 - 周小北"));
		Phone.fireItem(2);
		menu = detail("星空下", "歌手：周小北，专辑：星空，流派：流行");
		assertTrue(menu.toString(), menu.contains(LISTEN) && menu.contains(HIGH) && menu.contains(LOW) && menu.contains(TONE));

		Phone.command("导航", "俱乐部特别推荐");
		Phone.waitForItems("1.本周推荐", "2.会员专享");
		Phone.fireItem(1);
		Phone.waitUntil("list 会员专享", () -> Phone.itemTexts().contains("1.秋叶 - 王一山"));
		Phone.fireItem(0);
		menu = detail("秋叶", "歌手：王一山，专辑：四季，流派：民谣");
		assertTrue(menu.toString(), !menu.contains(LISTEN) && menu.contains(HIGH) && menu.contains(LOW) && !menu.contains(TONE));
	}
}
