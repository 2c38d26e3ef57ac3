/**
 * Receives status updates with a code, message and progress value, and plain messages.
 */
public abstract interface StatusListener
{
  public abstract void onStatus(int code, String message, int progress);

  public abstract void onMessage(String text);
}
