import static org.junit.Assert.*;

import org.junit.Test;

/** C14 set download times: the hours chosen with left/right are saved in ConfigStore1 and shown again after a restart. */
public class ClientDownloadTimeTest {
	/** Opens the download-time page from home (through the queue page) and returns its start and end hours as shown. */
	static String hours() throws Exception {
		// the home of this run's controller (after a restart the last run's page may still be shown)
		Phone.waitUntil("home", () -> ClientListenTest.page(0).call() && Phone.current() == AppController.instance.mainScreen);
		Phone.command("定时下载任务");
		Phone.command("设置下载时间");
		Phone.waitUntil("download times", () -> ClientListenTest.page(8).call() && ((ScreenCanvas) Phone.current()).rootItem.laidOut);
		// found by type: a paint during the page's build may have split the instruction text into lines
		CommandList items = ((ScreenCanvas) Phone.current()).rootItem.children;
		String hours = "";
		for (int i = 0; i < items.size(); i++) {
			hours += items.get(i) instanceof TimeSetting ? " " + ((TimeSetting) items.get(i)).getHourIndex() : "";
		}
		return hours.trim();
	}

	@Test
	public void keepsTheChosenHoursAcrossRestart() throws Exception {
		Phone.startServer();
		Phone.start("Client");
		assertEquals("0 0", hours()); // a first run: all day
		for (int i = 0; i < 3; i++) {
			Phone.key(Phone.LEFT); // 00:00 wraps to 24:00, then 23:00, 22:00
		}
		Phone.key(Phone.DOWN);
		for (int i = 0; i < 6; i++) {
			Phone.key(Phone.RIGHT);
		}
		Phone.command("保存");
		assertEquals("保存成功", ClientDownloadTest.dialog());
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("the page again", ClientListenTest.page(8));
		Phone.command("返回");
		Phone.waitUntil("the queue", () -> "定时下载任务".equals(Phone.title()));
		Phone.command("退出");
		Phone.waitFor(ProgressTextCanvas.class);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("exit", () -> Boolean.TRUE.equals(Phone.get(Phone.midlet, "destroyed")));
		java.lang.reflect.Field config = ConfigStore.class.getDeclaredField("instance");
		config.setAccessible(true);
		config.set(null, null);

		Phone.start("Client");
		assertEquals("22 6", hours());
	}
}
