import java.util.Vector;

/**
 * The Client's player: AppController opens it with a list of tracks (action 6) and stops it
 * when the MIDlet quits.
 */
public class PlayerScreen extends ScreenCanvas {
	private AppController controller;
	public boolean resumeRequested = false;

	public PlayerScreen(AppController controller) {
		this.controller = controller;
	}

	public void openList(int index, Vector list, String title, int listMode, boolean resume) {
		refresh(true);
		setTitle(title);
	}

	public void stopPlayback() {
	}
}
