/**
 * Plain holder for three public strings, with no behavior of its own.
 */
public class StringTriple
{
  public String first;
  public String second;
  public String third;
}
