/**
 * Pairs one key string with one value string; both stay null until assigned.
 */
public class Callback {
	public String key;
	public String value;

	public Callback() {
	}
}
