/*
 * Callback that receives a chosen Command together with an integer index.
 */
import javax.microedition.lcdui.Command;

public interface IndexedCommandHandler {
    void handleCommand(Command command, int index);
}
