import static org.junit.Assert.*;

import org.junit.Test;

/** C1: when the server says the user is not a member, start-up opens the club-join page. */
public class ClientMemberTest {
	@Test
	public void startsAtTheClubJoinPageForANonMember() throws Exception {
		System.setProperty("musicservice.member", "0");
		Phone.startServer();
		Phone.start("Client");
		Phone.waitUntil("club-join page", () -> Phone.current() instanceof ContentBrowserScreen
				&& ((ContentBrowserScreen) Phone.current()).softKeys.listenerId == 5);
		ContentBrowserScreen page = (ContentBrowserScreen) Phone.current();
		assertEquals("加入俱乐部", page.getFocusedItem().label);
		Phone.key(Phone.DOWN);
		assertEquals("非会员进入", page.getFocusedItem().label);
		Phone.key(Phone.FIRE);
		Phone.waitUntil("home", () -> page.rootItem.children.size() == 6);
	}
}
