/**
 * Pairs one code string with one info string; both stay null until assigned.
 */
public class Callback {
	public String code;
	public String info;

	public Callback() {
	}
}
