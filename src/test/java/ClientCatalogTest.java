import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * C2: the home icons and the navigation submenu open the server's catalogs; sub-groups, the past
 * issues of a catalog and of a list, back.
 */
public class ClientCatalogTest {
	static final Callable<Boolean> HOME = () -> Phone.current() instanceof ContentBrowserScreen
			&& ((ScreenCanvas) Phone.current()).softKeys.listenerId == 0 && ((ScreenCanvas) Phone.current()).rootItem.laidOut;

	@Test
	public void opensCatalogsSubGroupsAndPastIssues() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		Phone.waitUntil("home", HOME);
		Phone.fireItem(3);
		Phone.waitForItems("1.流行金曲", "2.摇滚民谣", "3.新歌速递", "4.经典老歌");
		assertEquals("歌曲大全", ((ScreenCanvas) Phone.current()).getTitle());
		Phone.fireItem(0);
		Phone.waitForItems("1.华语流行", "2.欧美流行");
		// The browser keeps one catalog: back leaves the catalogs for the screen before them.
		Phone.command("返回");
		Phone.waitUntil("back home", HOME);

		Phone.fireItem(0);
		Phone.waitForItems("1.本周推荐", "2.会员专享");
		Phone.command("往期回顾");
		Phone.waitForItems("1.上期推荐");
		assertEquals("往期回顾", ((ScreenCanvas) Phone.current()).getTitle());
		Phone.command("导航", "俱乐部特别推荐");
		Phone.waitForItems("1.本周推荐", "2.会员专享");
		Phone.fireItem(0);
		Phone.waitUntil("list 本周推荐", () -> Phone.itemTexts().contains("1.月光小镇 - 林小雨"));
		Phone.command("往期回顾");
		Phone.waitForItems("1.上期推荐");
		Phone.command("导航", "无线音乐排行榜");
		Phone.waitForItems("1.总榜", "2.新歌榜");
	}
}
