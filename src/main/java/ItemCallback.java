/**
 * Receives InfoRecord items, optionally with a flag byte, and reset notices.
 */
public abstract interface ItemCallback
{
  public abstract void onItem(InfoRecord item);

  public abstract void onItemWithCode(InfoRecord item, byte flag);

  public abstract void onReset();
}
