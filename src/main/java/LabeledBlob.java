/**
 * Holds a public label string paired with a Callback content value.
 */
public class LabeledBlob {
    
    public String label;

  public Callback content;

}
