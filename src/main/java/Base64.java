/**
 * Encodes bytes as standard padded Base64 text using the 64-symbol table below, and offers a
 * query-escaped variant built on encode. Each full group of three input bytes becomes four
 * symbols, then the one or two leftover bytes fill the final four slots with '=' padding.
 */
public class Base64 {

	private static final byte[] ALPHABET = {(byte)'A', (byte)'B', (byte)'C', (byte)'D', (byte)'E',
											(byte)'F', (byte)'G', (byte)'H', (byte)'I', (byte)'J',
	  										(byte)'K', (byte)'L', (byte)'M', (byte)'N', (byte)'O',
	  										(byte)'P', (byte)'Q', (byte)'R', (byte)'S', (byte)'T',
	  										(byte)'U', (byte)'V', (byte)'W', (byte)'X', (byte)'Y',
	  										(byte)'Z', (byte)'a', (byte)'b', (byte)'c', (byte)'d',
	  										(byte)'e', (byte)'f', (byte)'g', (byte)'h', (byte)'i',
	  										(byte)'j', (byte)'k', (byte)'l', (byte)'m', (byte)'n',
	  										(byte)'o', (byte)'p', (byte)'q', (byte)'r', (byte)'s',
	  										(byte)'t', (byte)'u', (byte)'v', (byte)'w', (byte)'x', 
	  										(byte)'y', (byte)'z', (byte)'0', (byte)'1', (byte)'2', 
	  										(byte)'3', (byte)'4', (byte)'5', (byte)'6', (byte)'7', 
	  										(byte)'8', (byte)'9', (byte)'+', (byte)'/'};



	public static String encode(byte[] in )  {
		int iLen = in.length;
		byte[] out = null;
		int ip = 0;
		int op = 0;
		int rest = iLen % 3;
		int oLen;
		// Output length rounds up to whole four-symbol groups: 3 bytes give 4, 4 bytes give 8, and
		// an empty array gives an empty string.
		if(rest == 0)
			oLen = 4*iLen/3;
		else oLen = 4*(iLen/3 + 1);
		int i0,i1,i2,o0,o1,o2,o3;
		int len = iLen - rest;
		out = new byte[oLen];
		while(ip < len){
			
			// Masking with 0xff turns signed bytes into 0..255, so the right shifts bring in no
			// sign bits.
			i0 = in[ip++] & 0xff;
			i1 = in[ip++] & 0xff;
			i2 = in[ip++] & 0xff;
			// Each 0x3f mask keeps six bits; for "Man" (77, 97, 110) the indices come out 19, 22,
			// 5 and 46, giving "TWFu".
			o0 = i0 >>> 2 & 0x3f;
			o1 = ((i0 << 4) | (i1 >>> 4)) & 0x3f;
			o2 = ((i1 << 2) | (i2 >>> 6)) & 0x3f;
			o3 = i2 & 0x3f;
			
			out[op++] = ALPHABET[ o0 ];
			out[op++] = ALPHABET[ o1 ];
			out[op++] = ALPHABET[ o2 ];
			out[op++] = ALPHABET[ o3 ];
		}
		// 	Deal with the left
		switch(rest)  {
				case 1:
				{
				i0 = in[in.length-1] & 0xff;
				o0 = i0 >>> 2 & 0x3f;
				// Missing low bits are zero-filled: one leftover byte yields two symbols and two
				// '=', and two leftover bytes yield three symbols and one '='.
				o1 = (i0 << 4) & 0x3f;
				out[out.length-4] = ALPHABET[ o0 ];
				out[out.length-3] = ALPHABET[ o1 ];
				out[out.length-2] = '=';
				out[out.length-1] = '=';
				break;
				}
				case 2:
				{
				i0 = in[in.length-2] & 0xff;
				i1 = in[in.length-1] & 0xff;
				o0 = i0 >>> 2 & 0x3f;
				o1 = ((i0 << 4) | (i1 >>> 4)) & 0x3f;
				o2 = (i1 << 2) & 0x3f;			
				out[out.length-4] = ALPHABET[ o0 ];
				out[out.length-3] = ALPHABET[ o1 ];
				out[out.length-2] = ALPHABET[ o2 ];
				out[out.length-1] = '=';
				}
		}
		return new String(out) ;
	}

	/**
	 * The Base64 of the bytes as a URL query value: '+', '/' and '=' escaped as %2B, %2F and
	 * %3D, since a server reads a bare '+' in a query as a space.
	 */
	public static String encodeQuery(byte[] in) {
		String s = encode(in);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			sb.append(c == '+' ? "%2B" : c == '/' ? "%2F" : c == '=' ? "%3D" : String.valueOf(c));
		}
		return sb.toString();
	}
}
