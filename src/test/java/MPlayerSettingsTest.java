/*
 * Sets the player's play mode, backlight and volume through its menu and keys, then exits. It then
 * overwrites the static copies and drops the ConfigStore singleton, so the second start can show
 * those values only by reading them back from RMS.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** M13: play mode, backlight and volume change in the player and come back from RMS after exit and restart. */
public class MPlayerSettingsTest {
	@Test
	public void keepsPlayModeBacklightAndVolumeAcrossRestart() throws Exception {
		Phone.startServer();
		Phone.start("MPlayer");
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		Phone.choose(71);
		PlayerCanvas player = Phone.waitFor(PlayerCanvas.class);
		Phone.waitUntil("backlight kept on", () -> com.nokia.mid.ui.DeviceControl.lastLevel == 100);
		Phone.choose(67, 69);
		Phone.choose(104, 106);
		Phone.key(Phone.LEFT);
		// The first start plays at full volume, so one LEFT press lowers it by one step: 100 to
		// 90.
		Phone.waitUntil("volume down from the first start's full volume", () -> PlayerCanvas.volumeLevel == 90);
		assertEquals(2, PlayerCanvas.playMode);
		assertArrayEquals("marked in the menu", new byte[] { 69, 106 }, (byte[]) Phone.get(Phone.get(player, "menu"), "marks"));
		// A backlight still held on would write its level again; with the marker at -1 and 400 ms
		// passed, an unchanged -1 shows the player stopped doing so.
		com.nokia.mid.ui.DeviceControl.lastLevel = -1;
		Thread.sleep(400);
		assertEquals("backlight no longer held on", -1, com.nokia.mid.ui.DeviceControl.lastLevel);

		Phone.key(Phone.RIGHT_SOFT);
		Phone.waitFor(ExitConfirmTask.class);
		Phone.key(Phone.LEFT_SOFT);
		Phone.waitUntil("exit", () -> UiController.exitRequested);
		PlayerCanvas.playMode = 1;
		PlayerCanvas.backlightMode = 1;
		PlayerCanvas.volumeLevel = 0;
		// Cleared by reflection so the next start builds a new store instead of reusing this run's
		// values in memory.
		java.lang.reflect.Field config = ConfigStore.class.getDeclaredField("instance");
		config.setAccessible(true);
		config.set(null, null);

		Phone.start("MPlayer");
		Phone.waitUntil("home", MPlayerStartTest.HOME);
		assertEquals(2, PlayerCanvas.playMode);
		assertEquals(0, PlayerCanvas.backlightMode);
		assertEquals(90, PlayerCanvas.volumeLevel);
		Phone.choose(71);
		final PlayerCanvas again = Phone.waitFor(PlayerCanvas.class);
		Phone.waitUntil("marked in the menu", () -> java.util.Arrays.equals(new byte[] { 69, 106 },
				(byte[]) Phone.get(Phone.get(again, "menu"), "marks")));
	}
}
