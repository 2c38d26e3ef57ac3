import static org.junit.Assert.*;

import org.junit.Test;

/** C4: search from the home field and from the navigation submenu's form. */
public class ClientSearchTest {
	/** Searches 月光 from the home field, as the user types it, and waits for its two results. */
	static void fromHome() throws Exception {
		Phone.waitUntil("home", ClientCatalogTest.HOME);
		Phone.fireItem(4);
		Phone.type("月光");
		Phone.key(Phone.RIGHT);
		Phone.key(Phone.FIRE);
		Phone.waitForItems("1.月光小镇 - 林小雨", "2.窗前月光 - 陈默");
	}

	@Test
	public void listsMatchingTitlesOrSaysNoRecord() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		// the field's button, then down off the field and back up: the button still has the focus
		Phone.waitUntil("home", ClientCatalogTest.HOME);
		for (int key : new int[] { Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.UP, Phone.FIRE }) {
			Phone.key(key);
		}
		Phone.waitUntil("searched for the field's text", () -> "搜索结果".equals(Phone.title()));
		Phone.command("返回");
		fromHome();
		assertEquals("搜索结果", ((ScreenCanvas) Phone.current()).getTitle());

		Phone.command("导航", "搜索");
		Phone.fireItem(0);
		Phone.type("秋叶"); // its Base64 holds a '+', sent escaped
		Phone.command("搜索");
		Phone.waitForItems("1.秋叶 - 王一山");

		Phone.command("导航", "搜索");
		Phone.fireItem(0);
		Phone.type("火车");
		Phone.command("搜索");
		Phone.waitForItems("没有找到符合条件的记录");
		assertEquals("提示", ((ScreenCanvas) Phone.current()).getTitle());
	}
}
