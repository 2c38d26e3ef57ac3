/*
 * Serves as the MIDlet entry point. It creates one `AppController` on the first `startApp` and
 * asks it to check the service, then lets `quit` end the application by calling `destroyApp` and
 * `notifyDestroyed`.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Client extends MIDlet {

    private AppController controller;

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public void pauseApp() {
    }

    public void startApp() throws MIDletStateChangeException {
        // `startApp` can run again after a pause, so the null check keeps the controller and the
        // service check to a single time.
        if (controller == null) {
            controller = new AppController(this);
            controller.checkService();
        }
    }

    public void quit() {
        try {
            System.gc();
            destroyApp(true);
            notifyDestroyed();
        } catch (Exception ex) {

        }
    }

}
