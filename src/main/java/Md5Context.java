/**
 * Holds the intermediate state of an MD5 computation.
 */
public class Md5Context {
	public int[] state;
	public long count;
	public byte[] buffer = new byte[64];
	
	/**
	 * Creates a new Md5Context with the initial MD5 state.
	 */
	public Md5Context() {
		count = 0;
		state = new int[4];
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
	}
	
	/**
	 * Creates a new Md5Context with the given context as the initial state.
	 * @param from The Md5Context to use as the initial state of this Md5Context.
	 */
	public Md5Context(Md5Context from) {
		this();
		for ( int i = 0; i < buffer.length; i++ )
			buffer[i] = from.buffer[i];
		for ( int i = 0; i < state.length; i++ )
			state[i] = from.state[i];
		count = from.count;
	}
}
