import java.io.File;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Runs one MIDlet of the suite in MicroEmulator's headless mode, as the README's start command
 * does: the phone's files under a folder of its own (FileConnection roots c/ and e/), RMS in
 * files there too (so a MIDlet started again in the same JVM finds them), and the replacement
 * music server reached through the JVM's HTTP proxy setting.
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

	/** Saves a file of the server (e.g. "/rdp/v5.0/file/1002h.mp3", a tagged MP3) as NAME under the card. */
	public static File download(String path, String name) throws Exception {
		java.net.URLConnection c = new java.net.URL("http://203.0.113.29" + path).openConnection(new java.net.Proxy(
				java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", server.port())));
		File file = new File(card(), name);
		file.getParentFile().mkdirs();
		java.nio.file.Files.copy(c.getInputStream(), file.toPath());
		return file;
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
		// after an exit, the last run's notifyDestroyed ends by showing the emulator's launcher: let it finish first
		waitUntil("the last run's exit over", () -> ended("MIDlet.notifyDestroyed"));
		String jad = new File(Phone.class.getResource("/suite.jad").toURI()).getPath();
		org.microemu.app.Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "--impl",
				"org.microemu.cldc.file.FileSystem", midletClass, "--propertiesjad", jad });
		midlet = MIDletBridge.getCurrentMIDlet();
		return midlet;
	}

	/** True once no thread runs that method ("Class.method"): the harness's way to wait for a thread's last steps. */
	static boolean ended(String method) {
		return Thread.getAllStackTraces().values().stream().noneMatch(
				trace -> java.util.Arrays.stream(trace).anyMatch(f -> (f.getClassName() + "." + f.getMethodName()).endsWith(method)));
	}

	/** Waits until the canvas's download is complete ("打开" offered) and its thread has written its last queue record. */
	public static void downloaded(DownloadCanvas canvas) throws Exception {
		waitUntil("download done", () -> "打开".equals(get(canvas, "leftButtonText")) && ended("DownloadCanvas.download"));
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	public static Displayable current() {
		return display().getCurrent();
	}

	/**
	 * Presses and releases a key, as the phone's keypad does, once the page under way is built
	 * (settled), and waits until the phone's event queue has handled both.
	 */
	public static void key(int code) throws InterruptedException {
		settled();
		DisplayAccess keypad = display(); // both taken before the press: a key that ends the MIDlet drops its context
		javax.microedition.lcdui.Display queue = javax.microedition.lcdui.Display.getDisplay(midlet);
		keypad.keyPressed(code);
		keypad.keyReleased(code);
		java.util.concurrent.CountDownLatch handled = new java.util.concurrent.CountDownLatch(1);
		queue.callSerially(handled::countDown);
		for (int i = 0; i < 200 && MIDletBridge.getMIDletContext(midlet) != null; i++) // an exit key ends the queue
			if (handled.await(50, java.util.concurrent.TimeUnit.MILLISECONDS))
				break;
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
	 * Chooses a command from the current screen's soft-key menu (MPlayer side): waits until the
	 * left soft key's list offers it, opens the list, moves the cursor to the command and selects
	 * it; for a submenu, the second code picks its entry.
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
		final OptionMenu bar = menu;
		waitUntil("command " + code + " offered", () -> {
			byte[] offered = (byte[]) get(bar, "itemsA");
			for (int i = 0; offered != null && i < offered.length; i++) {
				if (offered[i] == code) {
					return true;
				}
			}
			return false;
		});
		byte[] items = (byte[]) get(menu, "itemsA");
		if (items.length == 1 && items[0] == code && sub.length == 0) {
			key(LEFT_SOFT); // a lone command runs at once
			return;
		}
		key(LEFT_SOFT);
		int at = -1;
		for (int i = 0; i < items.length; i++) {
			if (items[i] == code) {
				at = i;
			}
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

	/** Types the text into the TextBox an input field opened, and confirms it (its OK command, else its first). */
	public static void type(String text) throws Exception {
		javax.microedition.lcdui.TextBox box = waitFor(javax.microedition.lcdui.TextBox.class);
		box.setString(text);
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		java.util.Vector list = (java.util.Vector) commands.invoke(box);
		Object ok = list.elementAt(0);
		for (Object c : list) {
			ok = ((javax.microedition.lcdui.Command) c).getCommandType() == javax.microedition.lcdui.Command.OK ? c : ok;
		}
		display().commandAction((javax.microedition.lcdui.Command) ok, box);
		waitUntil("text box closed", () -> current() != box);
	}

	/** Client side: the current ScreenCanvas's title (null while another screen is shown). */
	public static String title() {
		return current() instanceof ScreenCanvas ? ((ScreenCanvas) current()).title : null;
	}

	/** Client side: the texts of the current ScreenCanvas's text items, joined ("" for other screens). */
	public static String shown() throws Exception {
		CommandList items = current() instanceof ScreenCanvas ? ((ScreenCanvas) current()).rootItem.children : new CommandList();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			sb.append(items.get(i) instanceof TextItem ? ((TextItem) items.get(i)).getText() : "");
		}
		return sb.toString();
	}

	/** What the app prints to standard output (the SMS stand-in's "SMS to NUMBER: TEXT") from now on. */
	public static java.io.ByteArrayOutputStream printed() throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		System.setOut(new java.io.PrintStream(out, true, "UTF-8"));
		return out;
	}

	/** Gives the current screen's command of the type (e.g. Command.OK) to its listener, as its soft key does. */
	public static void command(int type) throws Exception {
		Displayable screen = current();
		java.lang.reflect.Method commands = Displayable.class.getDeclaredMethod("getCommands");
		java.lang.reflect.Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		commands.setAccessible(true);
		listener.setAccessible(true);
		for (Object c : (java.util.Vector) commands.invoke(screen)) {
			if (((javax.microedition.lcdui.Command) c).getCommandType() == type) {
				((javax.microedition.lcdui.CommandListener) listener.invoke(screen))
						.commandAction((javax.microedition.lcdui.Command) c, screen);
				return;
			}
		}
		throw new AssertionError("no command of type " + type + " on " + screen);
	}


	/**
	 * Chooses a command by its label from the current screen's soft keys (Client side), once the
	 * page offers it: a label on a soft key is pressed; one in the menu is reached as the user does
	 * (left soft key opens the menu, DOWN to the entry, FIRE); a second label picks an entry of
	 * that entry's submenu.
	 */
	public static void command(String label, String... sub) throws Exception {
		SoftMenu menu = ((ScreenCanvas) current()).softKeys;
		waitUntil("command " + label + " in the menu", () -> {
			java.util.Vector<String> labels = new java.util.Vector<String>();
			for (Object c : menu.entries.keySet().toArray()) {
				labels.add(((Command) c).getLabel());
			}
			for (Command c : new Command[] { menu.leftCommand, menu.rightCommand }) {
				labels.add(c == null ? null : c.getLabel());
			}
			return labels.contains(label) && (sub.length == 0 || labels.contains(sub[0]));
		});
		settled();
		if (menu.rightCommand != null && menu.rightCommand.getLabel().equals(label)) {
			key(RIGHT_SOFT);
			return;
		}
		if (menu.entries.isEmpty() && menu.leftCommand != null && menu.leftCommand.getLabel().equals(label)) {
			key(LEFT_SOFT);
			return;
		}
		ScreenCanvas page = (ScreenCanvas) current();
		waitUntil("page laid out, not loading", () -> page.rootItem.laidOut && Boolean.FALSE.equals(get(page, "loading")));
		key(LEFT_SOFT);
		waitUntil("menu open", () -> menu.expanded);
		ContainerPanel list = menu.itemList;
		for (String l : sub.length > 0 ? new String[] { label, sub[0] } : new String[] { label }) {
			final ContainerPanel panel = list;
			waitUntil("menu laid out", () -> panel.laidOut && panel.selectedChild != null);
			for (int i = 0; !((CommandMenuItem) list.selectedChild).menuLabel.equals(l); i++) {
				if (i > list.children.size()) {
					throw new AssertionError("command " + l + " not in the menu");
				}
				Object before = panel.selectedChild;
				key(DOWN);
				waitUntil("menu cursor moved", () -> panel.selectedChild != before);
			}
			ContainerPanel popup = ((CommandMenuItem) list.selectedChild).popup;
			key(FIRE);
			list = popup;
		}
	}

	/**
	 * Waits until the Client's navigation step under way has built its page: each step holds the
	 * controller while it fills the page, so a key (which a user never presses mid-build) reaches
	 * the finished page and its handler, and what the harness reads of the page is final.
	 */
	public static void settled() {
		if (AppController.instance != null) {
			synchronized (AppController.instance) {
			}
		}
	}

	/** Waits up to ten seconds until the condition holds; fails with the message otherwise. */
	public static void waitUntil(String message, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out: " + message + " (screen: " + current()
						+ (current() instanceof ScreenCanvas ? " " + title() + " " + itemTexts() + " focus "
								+ ((ScreenCanvas) current()).rootItem.selectedIndex : "") + ")");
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

	/**
	 * The labels of a Client soft-key menu's entries; by default those of the current screen's
	 * menu and soft keys.
	 */
	public static java.util.List<String> menuLabels(ContainerPanel... list) {
		SoftMenu menu = ((ScreenCanvas) current()).softKeys;
		java.util.List<String> labels = new java.util.ArrayList<String>();
		ContainerPanel panel = list.length > 0 ? list[0] : menu.itemList;
		for (int i = 0; i < panel.children.size(); i++) {
			labels.add(((CommandMenuItem) panel.getChild(i)).menuLabel);
		}
		for (Command c : list.length > 0 ? new Command[0] : new Command[] { menu.leftCommand, menu.rightCommand }) {
			if (c != null && (c == menu.rightCommand || menu.entries.size() == 0)) {
				labels.add(c.getLabel());
			}
		}
		return labels;
	}

	/** The texts of the current Client screen's text items, top down. */
	public static java.util.List<String> itemTexts() {
		ContainerPanel root = ((ScreenCanvas) current()).rootItem;
		java.util.List<String> texts = new java.util.ArrayList<String>();
		for (int i = 0; i < root.children.size(); i++) {
			if (root.getChild(i) instanceof TextItem) {
				texts.add(((TextItem) root.getChild(i)).getText());
			}
		}
		return texts;
	}

	/** Moves the focus of a Client screen down n items and presses FIRE on it. */
	public static void fireItem(int n) throws Exception {
		waitUntil("laid out", () -> ((ScreenCanvas) current()).rootItem.laidOut);
		for (int i = 0; i < n; i++) {
			key(DOWN);
		}
		key(FIRE);
	}

	/** Waits until the current Client screen shows exactly these text items, laid out. */
	public static void waitForItems(final String... texts) throws Exception {
		waitUntil("items " + java.util.Arrays.asList(texts), new Callable<Boolean>() {
			public Boolean call() {
				return current() instanceof ScreenCanvas && ((ScreenCanvas) current()).rootItem.laidOut
						&& itemTexts().equals(java.util.Arrays.asList(texts));
			}
		});
	}

}
