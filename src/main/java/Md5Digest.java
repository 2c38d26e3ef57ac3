/**
 * MD5 message digest (RFC 1321) over the state held in an Md5Context.
 */
public class Md5Digest {
	/**
	 * Rotation amounts, four per round; transform picks one with round * 4 + (i & 3).
	 */
	private static final int[] SHIFT = { 7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21 };
	private static final int[] SINE = new int[64];

	static {
		for (int i = 0; i < 64; i++) {
			// The long cast keeps values of 2^31 and above, which a direct double-to-int cast
			// would clamp; the int cast then wraps them into signed range.
			SINE[i] = (int) (long) (Math.abs(Math.sin(i + 1)) * 4294967296.0);
		}
	}

	private Md5Context context;

	/**
	 * Creates a digest that continues from the given state, or starts afresh when it is null.
	 */
	public Md5Digest(Md5Context from) {
		context = from == null ? new Md5Context() : new Md5Context(from);
	}

	public void update(byte[] data) {
		// count is the total number of bytes, so count & 63 is how many bytes of a partial block
		// are already buffered.
		int used = (int) (context.count & 63);
		context.count += data.length;
		for (int i = 0; i < data.length; i++) {
			context.buffer[used++] = data[i];
			if (used == 64) {
				transform(context.buffer);
				used = 0;
			}
		}
	}

	/**
	 * Pads the message, returns the 16-byte digest and leaves this digest reset.
	 */
	public byte[] digest() {
		// The bit length is taken before padding, because update adds the padding to count.
		long bits = context.count << 3;
		// Padding brings the length to 56 mod 64 so the 8 length bytes end a block. With 10 bytes
		// buffered it is 46 bytes; with 60 it is 120 - 60 = 60, which spills into a second block.
		// It is at least 1 byte, which holds 0x80.
		byte[] padding = new byte[(int) (((context.count & 63) < 56 ? 56 : 120) - (context.count & 63))];
		padding[0] = (byte) 0x80;
		update(padding);
		byte[] length = new byte[8];
		for (int i = 0; i < 8; i++) {
			// The length goes in little-endian, low byte first.
			length[i] = (byte) (bits >>> (8 * i));
		}
		update(length);
		byte[] out = new byte[16];
		for (int i = 0; i < 16; i++) {
			// Each state word is emitted low byte first: out[0..3] come from state[0].
			out[i] = (byte) (context.state[i >> 2] >>> (8 * (i & 3)));
		}
		context = new Md5Context();
		return out;
	}

	public static String toHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Each byte gives two hex digits, high nibble first; & 15 drops the sign extension of
			// negative bytes.
			sb.append(Integer.toHexString((bytes[i] >> 4) & 15)).append(Integer.toHexString(bytes[i] & 15));
		}
		return sb.toString();
	}

	private void transform(byte[] block) {
		int[] x = new int[16];
		for (int i = 0; i < 16; i++) {
			// Each group of four bytes makes one little-endian word.
			x[i] = (block[i * 4] & 255) | ((block[i * 4 + 1] & 255) << 8) | ((block[i * 4 + 2] & 255) << 16)
					| ((block[i * 4 + 3] & 255) << 24);
		}
		int a = context.state[0], b = context.state[1], c = context.state[2], d = context.state[3];
		for (int i = 0; i < 64; i++) {
			int f, g;
			if (i < 16) {
				f = (b & c) | (~b & d);
				g = i;
			} else if (i < 32) {
				f = (d & b) | (~d & c);
				g = (5 * i + 1) & 15;
			} else if (i < 48) {
				f = b ^ c ^ d;
				g = (3 * i + 5) & 15;
			} else {
				f = c ^ (b | ~d);
				g = (7 * i) & 15;
			}
			int rotated = a + f + SINE[i] + x[g];
			int s = SHIFT[(i >> 4) * 4 + (i & 3)];
			a = d;
			d = c;
			c = b;
			// Rotates the sum left by s and adds b; a, d and c have already shifted one place.
			b = b + ((rotated << s) | (rotated >>> (32 - s)));
		}
		context.state[0] += a;
		context.state[1] += b;
		context.state[2] += c;
		context.state[3] += d;
	}
}
