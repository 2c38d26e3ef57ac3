import java.io.File;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Runs one MIDlet of the suite in MicroEmulator's headless mode, as the README's start command
 * does: the phone's files under a folder of its own (FileConnection roots c/ and e/), RMS in
 * memory, and the replacement music server reached through the JVM's HTTP proxy setting.
 */
public class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public static musicservice.MusicServer server;
	public static File home;
	public static MIDlet midlet;

	/** Starts the replacement server on a free port and points the HTTP proxy setting at it. */
	public static void startServer() throws java.io.IOException {
		server = musicservice.MusicServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
	}

	/** Stops the server: the app then finds no network, as a phone out of coverage. */
	public static void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** The phone's memory card: FileConnection root e/. */
	public static File card() {
		return new File(home, ".microemulator/filesystem/e");
	}

	public static MIDlet start(String midletClass) throws Exception {
		if (home == null) {
			home = java.nio.file.Files.createTempDirectory("phone").toFile();
			System.setProperty("user.home", home.getPath());
			card().mkdirs();
		}
		String jad = new File(Phone.class.getResource("/suite.jad").toURI()).getPath();
		org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", midletClass, "--propertiesjad", jad });
		midlet = MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/** Presses and releases a key, as the phone's keypad does. */
	public static void key(int code) throws InterruptedException {
		display().keyPressed(code);
		display().keyReleased(code);
		Thread.sleep(50);
	}

	/** Waits up to ten seconds until the condition holds; fails with the message otherwise. */
	public static void waitUntil(String message, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out: " + message + " (screen: " + current() + ")");
			}
			Thread.sleep(50);
		}
	}

	/** Waits until a screen of the given class is shown, and returns it. */
	public static <T> T waitFor(final Class<T> type) throws Exception {
		waitUntil(type.getName() + " shown", new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(current());
			}
		});
		return type.cast(current());
	}
}
