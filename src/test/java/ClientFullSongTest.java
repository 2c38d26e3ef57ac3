import org.junit.Test;

/** C23: full-song download hands the server's WAP address to the browser, and the MIDlet ends. */
public class ClientFullSongTest {
	@Test
	public void opensTheFullSongPage() throws Exception {
		System.setProperty("musicservice.drm", "http://203.0.113.29/wap/fullsong");
		Phone.startServer();
		Phone.start("Client");
		Phone.waitUntil("home", () -> Phone.current() instanceof ContentBrowserScreen
				&& ((ContentBrowserScreen) Phone.current()).rootItem.children.size() == 6);
		Phone.command("全曲下载");
		Phone.waitUntil("the MIDlet ends for the browser", () -> Boolean.TRUE.equals(Phone.get(Phone.midlet, "destroyed")));
	}
}
