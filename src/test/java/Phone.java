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

	/** Reads a field of the object (or of its class when it is a Class), whatever its access. */
	public static Object get(Object target, String name) throws Exception {
		Class c = target instanceof Class ? (Class) target : target.getClass();
		for (; c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(target instanceof Class ? null : target);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** The text an AlertScreen shows, its wrapped lines joined. */
	public static String text(AlertScreen alert) throws Exception {
		String[] lines = (String[]) get(alert, "lines");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; lines != null && i < lines.length; i++) {
			sb.append(lines[i]);
		}
		return sb.toString();
	}

	/**
	 * Chooses a command from the current screen's soft-key menu (MPlayer side): opens the list of
	 * the left soft key, moves the cursor to the command and selects it; for a submenu, the
	 * second code picks its entry.
	 */
	public static void choose(int code, int... sub) throws Exception {
		Object screen = current();
		OptionMenu menu = null;
		for (Class c = screen.getClass(); menu == null && c != null; c = c.getSuperclass()) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				if (f.getType() == OptionMenu.class) {
					f.setAccessible(true);
					menu = (OptionMenu) f.get(screen);
				}
			}
		}
		key(LEFT_SOFT);
		byte[] items = (byte[]) get(menu, "itemsA");
		int at = -1;
		for (int i = 0; i < items.length; i++) {
			if (items[i] == code) {
				at = i;
			}
		}
		if (at < 0) {
			throw new AssertionError("command " + code + " not in the menu " + java.util.Arrays.toString(items));
		}
		java.lang.reflect.Field cursor = OptionMenu.class.getDeclaredField("cursor");
		cursor.setAccessible(true);
		cursor.setInt(menu, at);
		key(LEFT_SOFT);
		if (sub.length > 0) {
			java.util.Vector selections = (java.util.Vector) get(menu, "selections");
			for (int i = 0; i < selections.size(); i++) {
				byte[] option = (byte[]) selections.elementAt(i);
				for (int j = 1; option[0] == code && j < option.length; j++) {
					if (option[j] == sub[0]) {
						java.lang.reflect.Field selected = OptionMenu.class.getDeclaredField("selectedIndex");
						selected.setAccessible(true);
						selected.setInt(menu, j);
					}
				}
			}
			key(LEFT_SOFT);
		}
	}

	/** Types the text into the current TextBox and confirms it with its OK command. */
	public static void enter(String text) throws Exception {
		javax.microedition.lcdui.TextBox box = waitFor(javax.microedition.lcdui.TextBox.class);
		box.setString(text);
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		for (Object c : (java.util.Vector) commands.invoke(box)) {
			if (((javax.microedition.lcdui.Command) c).getCommandType() == javax.microedition.lcdui.Command.OK) {
				display().commandAction((javax.microedition.lcdui.Command) c, box);
			}
		}
	}

	/** What the app prints to standard output (the SMS stand-in's "SMS to NUMBER: TEXT") from now on. */
	public static java.io.ByteArrayOutputStream printed() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(out, true, "UTF-8"));
		return out;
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
