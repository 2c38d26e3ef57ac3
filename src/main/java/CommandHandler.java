import javax.microedition.lcdui.Command;

/**
 * Receives the command of a UiComponent that was chosen with FIRE.
 */
public interface CommandHandler {
	void handleCommand(Command command, UiComponent item);
}
