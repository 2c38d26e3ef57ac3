/*
 * Checks a home icon's six-song list, then a catalog leaf paged by itemcount: page one holds ten
 * songs and a next-page entry, page two the rest and a previous-page entry. Going to the catalog
 * and back returns to page two, and its previous-page entry restores page one exactly.
 */
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

/** C3: song lists from a home icon and a catalog leaf, paged by itemcount; back to a list keeps its paging. */
public class ClientSongListTest {
	@Test
	public void showsListsAndTurnsPages() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		Phone.waitUntil("home", ClientCatalogTest.HOME);
		Phone.fireItem(1);
		Phone.waitForItems("1.月光小镇 - 林小雨", "2.窗前月光 - 陈默", "3.回家的路 - 林小雨", "4.星空下 - 周小北",
				"5.雨后彩虹 - 苏晴", "6.灯火阑珊 - 陈默");
		assertEquals("无线首发", ((ScreenCanvas) Phone.current()).getTitle());

		Phone.command("导航", "歌曲大全");
		Phone.waitForItems("1.流行金曲", "2.摇滚民谣", "3.新歌速递", "4.经典老歌");
		Phone.fireItem(2);
		// Eleven items: ten songs and the paging entry, so page one is complete before its texts
		// are taken.
		Phone.waitUntil("page 1 of 新歌速递", () -> Phone.itemTexts().size() == 11);
		List<String> page1 = Phone.itemTexts();
		assertEquals("1.月光小镇 - 林小雨", page1.get(0));
		assertEquals("10.雨后彩虹 - 苏晴", page1.get(9));
		assertEquals("下一页(2/2)", page1.get(10));
		Phone.fireItem(10);
		Phone.waitForItems("11.灯火阑珊 - 陈默", "12.小小梦想 - 周小北", "上一页(1/2)");

		Phone.command("导航", "歌曲大全");
		Phone.waitForItems("1.流行金曲", "2.摇滚民谣", "3.新歌速递", "4.经典老歌");
		Phone.command("返回");
		Phone.waitForItems("11.灯火阑珊 - 陈默", "12.小小梦想 - 周小北", "上一页(1/2)");
		Phone.fireItem(2);
		Phone.waitForItems(page1.toArray(new String[0]));
	}
}
