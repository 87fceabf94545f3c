/*
 * Decodes a percent-escaped string one piece at a time. decodeURIComponent takes a window of up to
 * twelve characters at each position and passes it to decodeURIComponentbycharacter. That method
 * leaves its answer in two static fields: the escape to decode and how many extra characters it
 * used. The caller then decodes that escape with URLDecoder, choosing the charset from the
 * escape's length, appends the text and moves past the consumed characters. Every call overwrites
 * both fields, so each call must be followed by reading them before the next call is made.
 */
package com.lornetro.utils;

import java.net.URLDecoder;

/**
 * Holds no instance state; both methods are static and share the two static fields declared below.
 */
public class L91UriComponent {

/* 
	Decodes a string escaped like encodeURIComponent() does, using java.net.URLDecoder.decode().
	Each UTF-8 escape sequence in the tables is first translated to its single-byte windows-1252
	escape, and the characters encodeURIComponent() leaves unescaped are escaped, before
	URLDecoder.decode() is applied.
*/


	// escape handed to URLDecoder for the current piece of input
	private static String decURICombycharacter_ret_string = null;
	// number of input characters consumed beyond the first one
	private static int decURICombycharacter_ret_num;

		/**
		 * Returns null for null input and an empty string for empty input. Otherwise it walks the
		 * input from left to right, decoding one matched piece per pass and concatenating the
		 * results in order.
		 */
		public static String decodeURIComponent(String cadena) {
	
		if (cadena==null)  {
		return null;	
		}
	
		int i;


	
			// Accumulates the decoded text; each pass appends exactly one decoded piece.
			String result1 = "";
	
			i = 0;
			while (i < cadena.length()) {
				String aux1;
				aux1 = "";
	
				int p;
				p = 0;
	
				// look ahead at most twelve characters, the length of a four-byte escape
				while (p <= 11) {
					// Near the end of the input the window is shorter than twelve characters, and
					// the matcher handles short windows by trimming each stage's prefix to the
					// window length.
					if (cadena.length()>(i+p)) {
						aux1 = aux1 + cadena.charAt(i+p);
					}
					p++;
				}
				// The result comes back only through the static fields, which are read on the next
				// two statements before any other call can replace them.
				decodeURIComponentbycharacter(aux1);
				// The single-byte escapes produced by the tables are windows-1252; a longer escape
				// is a whole UTF-8 sequence that the tables lack.
				try {
					// A three-character escape is one byte, and it is read as windows-1252; the
					// table results and lone "%XX" escapes take this branch. The single characters
					// and the "+" produced for "%20" are one character long and also use
					// windows-1252. Only the whole multi-byte sequences from the fallback are
					// longer than three characters, and they are decoded as UTF-8. An escape such
					// as "%4" at the very end is passed on as is, and URLDecoder rejects it with
					// IllegalArgumentException.
					result1 = result1 + URLDecoder.decode(decURICombycharacter_ret_string, decURICombycharacter_ret_string.length() > 3 ? "UTF-8" : "windows-1252");
				} catch (java.io.UnsupportedEncodingException e) {
					// decode(String, String) declares this checked exception, so it is rethrown
					// here unchecked with the original as its cause.
					throw new IllegalArgumentException(e);
				}
				
				// Advances past everything the matcher consumed. For example, a nine-character
				// escape sets the count to 8, so i moves on by 9, while a plain character sets it
				// to 0 and moves i by 1.
				i = i + decURICombycharacter_ret_num + 1;
			}
			
			// Pieces that decode to nothing, such as an empty escape, add nothing, so the result
			// may be shorter than the input.
			return result1;
		}





	
		/**
		 * Looks at the start of cadena and matches a nine-character escape first, then six, then a
		 * whole UTF-8 sequence that the tables lack, then three, then one character. It sets the
		 * escape to decode and the number of extra characters consumed. cadena must not be null.
		 * An empty cadena gives an empty escape and a count of 0.
		 */
		public static void decodeURIComponentbycharacter(String cadena) {
	
		String Caracter;
		int long4;
		int long6;
		int long7;
		int long8;
	
		// The count is set before each stage's table, so any match in that stage returns without
		// setting it again: 8 here means nine characters were consumed.
		decURICombycharacter_ret_num = 8;
		// Math.min keeps substring in range when the window is shorter than nine characters, and
		// such a short prefix can never equal a nine-character key.
		Caracter = cadena.substring(0, Math.min(9, cadena.length()));
	
		// Three-byte UTF-8 escapes are tried first so that their leading bytes are not matched as
		// shorter escapes. For example, "%E2%82%AC" becomes "%80", which the caller decodes as
		// windows-1252 before skipping nine characters.
		if (Caracter.equals("%E2%82%AC")) {
			decURICombycharacter_ret_string = "%80";
			return;
		}
		if (Caracter.equals("%E2%80%9A")) {
			decURICombycharacter_ret_string = "%82";
			return;
		}
		if (Caracter.equals("%E2%80%9E")) {
			decURICombycharacter_ret_string = "%84";
			return;
		}
		if (Caracter.equals("%E2%80%A6")) {
			decURICombycharacter_ret_string = "%85";
			return;
		}
		if (Caracter.equals("%E2%80%A0")) {
			decURICombycharacter_ret_string = "%86";
			return;
		}
		if (Caracter.equals("%E2%80%A1")) {
			decURICombycharacter_ret_string = "%87";
			return;
		}
		if (Caracter.equals("%E2%80%B0")) {
			decURICombycharacter_ret_string = "%89";
			return;
		}
		if (Caracter.equals("%E2%80%B9")) {
			decURICombycharacter_ret_string = "%8B";
			return;
		}
		if (Caracter.equals("%E2%80%98")) {
			decURICombycharacter_ret_string = "%91";
			return;
		}
		if (Caracter.equals("%E2%80%99")) {
			decURICombycharacter_ret_string = "%92";
			return;
		}
		if (Caracter.equals("%E2%80%9C")) {
			decURICombycharacter_ret_string = "%93";
			return;
		}
		if (Caracter.equals("%E2%80%9D")) {
			decURICombycharacter_ret_string = "%94";
			return;
		}
		if (Caracter.equals("%E2%80%A2")) {
			decURICombycharacter_ret_string = "%95";
			return;
		}
		if (Caracter.equals("%E2%80%93")) {
			decURICombycharacter_ret_string = "%96";
			return;
		}
		if (Caracter.equals("%E2%80%94")) {
			decURICombycharacter_ret_string = "%97";
			return;
		}
		if (Caracter.equals("%E2%84%A2")) {
			decURICombycharacter_ret_string = "%99";
			return;
		}
		if (Caracter.equals("%E2%80%BA")) {
			decURICombycharacter_ret_string = "%9B";
			return;
		}
	
	
	
	
		// Second stage, on the first six characters, for two-byte UTF-8 escapes whose target byte
		// has a windows-1252 escape in the table below.
		if (cadena.length()>6) {		
		long8 = 6;
		}
		else {
		long8 = cadena.length();
		}
	
	
		Caracter = cadena.substring(0, long8);
	
		// Any match in this stage consumes six characters, so the caller advances by 5 + 1.
		decURICombycharacter_ret_num = 5;
	
		// Worked case: "%C3%A9" becomes "%E9", which is three characters long, so it is decoded as
		// windows-1252, and i moves on by six.
		if (Caracter.equals("%C2%81")) {
			decURICombycharacter_ret_string = "%81";
			return;
		}
		if (Caracter.equals("%C6%92")) {
			decURICombycharacter_ret_string = "%83";
			return;
		}
		if (Caracter.equals("%CB%86")) {
			decURICombycharacter_ret_string = "%88";
			return;
		}
		if (Caracter.equals("%C5%A0")) {
			decURICombycharacter_ret_string = "%8A";
			return;
		}
		if (Caracter.equals("%C5%92")) {
			decURICombycharacter_ret_string = "%8C";
			return;
		}
		if (Caracter.equals("%C2%8D")) {
			decURICombycharacter_ret_string = "%8D";
			return;
		}
		if (Caracter.equals("%C5%BD")) {
			decURICombycharacter_ret_string = "%8E";
			return;
		}
		if (Caracter.equals("%C2%8F")) {
			decURICombycharacter_ret_string = "%8F";
			return;
		}
		if (Caracter.equals("%C2%90")) {
			decURICombycharacter_ret_string = "%90";
			return;
		}
		if (Caracter.equals("%CB%9C")) {
			decURICombycharacter_ret_string = "%98";
			return;
		}
		if (Caracter.equals("%C5%A1")) {
			decURICombycharacter_ret_string = "%9A";
			return;
		}
		if (Caracter.equals("%C5%93")) {
			decURICombycharacter_ret_string = "%9C";
			return;
		}
		if (Caracter.equals("%C2%9D")) {
			decURICombycharacter_ret_string = "%9D";
			return;
		}
		if (Caracter.equals("%C5%BE")) {
			decURICombycharacter_ret_string = "%9E";
			return;
		}
		if (Caracter.equals("%C5%B8")) {
			decURICombycharacter_ret_string = "%9F";
			return;
		}
		if (Caracter.equals("%C2%A0")) {
			decURICombycharacter_ret_string = "%A0";
			return;
		}
		if (Caracter.equals("%C2%A1")) {
			decURICombycharacter_ret_string = "%A1";
			return;
		}
		if (Caracter.equals("%C2%A2")) {
			decURICombycharacter_ret_string = "%A2";
			return;
		}
		if (Caracter.equals("%C2%A3")) {
			decURICombycharacter_ret_string = "%A3";
			return;
		}
		if (Caracter.equals("%C2%A4")) {
			decURICombycharacter_ret_string = "%A4";
			return;
		}
		if (Caracter.equals("%C2%A5")) {
			decURICombycharacter_ret_string = "%A5";
			return;
		}
		if (Caracter.equals("%C2%A6")) {
			decURICombycharacter_ret_string = "%A6";
			return;
		}
		if (Caracter.equals("%C2%A7")) {
			decURICombycharacter_ret_string = "%A7";
			return;
		}
		if (Caracter.equals("%C2%A8")) {
			decURICombycharacter_ret_string = "%A8";
			return;
		}
		if (Caracter.equals("%C2%A9")) {
			decURICombycharacter_ret_string = "%A9";
			return;
		}
		if (Caracter.equals("%C2%AA")) {
			decURICombycharacter_ret_string = "%AA";
			return;
		}
		if (Caracter.equals("%C2%AB")) {
			decURICombycharacter_ret_string = "%AB";
			return;
		}
		if (Caracter.equals("%C2%AC")) {
			decURICombycharacter_ret_string = "%AC";
			return;
		}
		if (Caracter.equals("%C2%AD")) {
			decURICombycharacter_ret_string = "%AD";
			return;
		}
		if (Caracter.equals("%C2%AE")) {
			decURICombycharacter_ret_string = "%AE";
			return;
		}
		if (Caracter.equals("%C2%AF")) {
			decURICombycharacter_ret_string = "%AF";
			return;
		}
		if (Caracter.equals("%C2%B0")) {
			decURICombycharacter_ret_string = "%B0";
			return;
		}
		if (Caracter.equals("%C2%B1")) {
			decURICombycharacter_ret_string = "%B1";
			return;
		}
		if (Caracter.equals("%C2%B2")) {
			decURICombycharacter_ret_string = "%B2";
			return;
		}
		if (Caracter.equals("%C2%B3")) {
			decURICombycharacter_ret_string = "%B3";
			return;
		}
		if (Caracter.equals("%C2%B4")) {
			decURICombycharacter_ret_string = "%B4";
			return;
		}
		if (Caracter.equals("%C2%B5")) {
			decURICombycharacter_ret_string = "%B5";
			return;
		}
		if (Caracter.equals("%C2%B6")) {
			decURICombycharacter_ret_string = "%B6";
			return;
		}
		if (Caracter.equals("%C2%B7")) {
			decURICombycharacter_ret_string = "%B7";
			return;
		}
		if (Caracter.equals("%C2%B8")) {
			decURICombycharacter_ret_string = "%B8";
			return;
		}
		if (Caracter.equals("%C2%B9")) {
			decURICombycharacter_ret_string = "%B9";
			return;
		}
		if (Caracter.equals("%C2%BA")) {
			decURICombycharacter_ret_string = "%BA";
			return;
		}
		if (Caracter.equals("%C2%BB")) {
			decURICombycharacter_ret_string = "%BB";
			return;
		}
		if (Caracter.equals("%C2%BC")) {
			decURICombycharacter_ret_string = "%BC";
			return;
		}
		if (Caracter.equals("%C2%BD")) {
			decURICombycharacter_ret_string = "%BD";
			return;
		}
		if (Caracter.equals("%C2%BE")) {
			decURICombycharacter_ret_string = "%BE";
			return;
		}
		if (Caracter.equals("%C2%BF")) {
			decURICombycharacter_ret_string = "%BF";
			return;
		}
		if (Caracter.equals("%C3%80")) {
			decURICombycharacter_ret_string = "%C0";
			return;
		}
		if (Caracter.equals("%C3%81")) {
			decURICombycharacter_ret_string = "%C1";
			return;
		}
		if (Caracter.equals("%C3%82")) {
			decURICombycharacter_ret_string = "%C2";
			return;
		}
		if (Caracter.equals("%C3%83")) {
			decURICombycharacter_ret_string = "%C3";
			return;
		}
		if (Caracter.equals("%C3%84")) {
			decURICombycharacter_ret_string = "%C4";
			return;
		}
		if (Caracter.equals("%C3%85")) {
			decURICombycharacter_ret_string = "%C5";
			return;
		}
		if (Caracter.equals("%C3%86")) {
			decURICombycharacter_ret_string = "%C6";
			return;
		}
		if (Caracter.equals("%C3%87")) {
			decURICombycharacter_ret_string = "%C7";
			return;
		}
		if (Caracter.equals("%C3%88")) {
			decURICombycharacter_ret_string = "%C8";
			return;
		}
		if (Caracter.equals("%C3%89")) {
			decURICombycharacter_ret_string = "%C9";
			return;
		}
		if (Caracter.equals("%C3%8A")) {
			decURICombycharacter_ret_string = "%CA";
			return;
		}
		if (Caracter.equals("%C3%8B")) {
			decURICombycharacter_ret_string = "%CB";
			return;
		}
		if (Caracter.equals("%C3%8C")) {
			decURICombycharacter_ret_string = "%CC";
			return;
		}
		if (Caracter.equals("%C3%8D")) {
			decURICombycharacter_ret_string = "%CD";
			return;
		}
		if (Caracter.equals("%C3%8E")) {
			decURICombycharacter_ret_string = "%CE";
			return;
		}
		if (Caracter.equals("%C3%8F")) {
			decURICombycharacter_ret_string = "%CF";
			return;
		}
		if (Caracter.equals("%C3%90")) {
			decURICombycharacter_ret_string = "%D0";
			return;
		}
		if (Caracter.equals("%C3%91")) {
			decURICombycharacter_ret_string = "%D1";
			return;
		}
		if (Caracter.equals("%C3%92")) {
			decURICombycharacter_ret_string = "%D2";
			return;
		}
		if (Caracter.equals("%C3%93")) {
			decURICombycharacter_ret_string = "%D3";
			return;
		}
		if (Caracter.equals("%C3%94")) {
			decURICombycharacter_ret_string = "%D4";
			return;
		}
		if (Caracter.equals("%C3%95")) {
			decURICombycharacter_ret_string = "%D5";
			return;
		}
		if (Caracter.equals("%C3%96")) {
			decURICombycharacter_ret_string = "%D6";
			return;
		}
		if (Caracter.equals("%C3%97")) {
			decURICombycharacter_ret_string = "%D7";
			return;
		}
		if (Caracter.equals("%C3%98")) {
			decURICombycharacter_ret_string = "%D8";
			return;
		}
		if (Caracter.equals("%C3%99")) {
			decURICombycharacter_ret_string = "%D9";
			return;
		}
		if (Caracter.equals("%C3%9A")) {
			decURICombycharacter_ret_string = "%DA";
			return;
		}
		if (Caracter.equals("%C3%9B")) {
			decURICombycharacter_ret_string = "%DB";
			return;
		}
		if (Caracter.equals("%C3%9C")) {
			decURICombycharacter_ret_string = "%DC";
			return;
		}
		if (Caracter.equals("%C3%9D")) {
			decURICombycharacter_ret_string = "%DD";
			return;
		}
		if (Caracter.equals("%C3%9E")) {
			decURICombycharacter_ret_string = "%DE";
			return;
		}
		if (Caracter.equals("%C3%9F")) {
			decURICombycharacter_ret_string = "%DF";
			return;
		}
		if (Caracter.equals("%C3%A0")) {
			decURICombycharacter_ret_string = "%E0";
			return;
		}
		if (Caracter.equals("%C3%A1")) {
			decURICombycharacter_ret_string = "%E1";
			return;
		}
		if (Caracter.equals("%C3%A2")) {
			decURICombycharacter_ret_string = "%E2";
			return;
		}
		if (Caracter.equals("%C3%A3")) {
			decURICombycharacter_ret_string = "%E3";
			return;
		}
		if (Caracter.equals("%C3%A4")) {
			decURICombycharacter_ret_string = "%E4";
			return;
		}
		if (Caracter.equals("%C3%A5")) {
			decURICombycharacter_ret_string = "%E5";
			return;
		}
		if (Caracter.equals("%C3%A6")) {
			decURICombycharacter_ret_string = "%E6";
			return;
		}
		if (Caracter.equals("%C3%A7")) {
			decURICombycharacter_ret_string = "%E7";
			return;
		}
		if (Caracter.equals("%C3%A8")) {
			decURICombycharacter_ret_string = "%E8";
			return;
		}
		if (Caracter.equals("%C3%A9")) {
			decURICombycharacter_ret_string = "%E9";
			return;
		}
		if (Caracter.equals("%C3%AA")) {
			decURICombycharacter_ret_string = "%EA";
			return;
		}
		if (Caracter.equals("%C3%AB")) {
			decURICombycharacter_ret_string = "%EB";
			return;
		}
		if (Caracter.equals("%C3%AC")) {
			decURICombycharacter_ret_string = "%EC";
			return;
		}
		if (Caracter.equals("%C3%AD")) {
			decURICombycharacter_ret_string = "%ED";
			return;
		}
		if (Caracter.equals("%C3%AE")) {
			decURICombycharacter_ret_string = "%EE";
			return;
		}
		if (Caracter.equals("%C3%AF")) {
			decURICombycharacter_ret_string = "%EF";
			return;
		}
		if (Caracter.equals("%C3%B0")) {
			decURICombycharacter_ret_string = "%F0";
			return;
		}
		if (Caracter.equals("%C3%B1")) {
			decURICombycharacter_ret_string = "%F1";
			return;
		}
		if (Caracter.equals("%C3%B2")) {
			decURICombycharacter_ret_string = "%F2";
			return;
		}
		if (Caracter.equals("%C3%B3")) {
			decURICombycharacter_ret_string = "%F3";
			return;
		}
		if (Caracter.equals("%C3%B4")) {
			decURICombycharacter_ret_string = "%F4";
			return;
		}
		if (Caracter.equals("%C3%B5")) {
			decURICombycharacter_ret_string = "%F5";
			return;
		}
		if (Caracter.equals("%C3%B6")) {
			decURICombycharacter_ret_string = "%F6";
			return;
		}
		if (Caracter.equals("%C3%B7")) {
			decURICombycharacter_ret_string = "%F7";
			return;
		}
		if (Caracter.equals("%C3%B8")) {
			decURICombycharacter_ret_string = "%F8";
			return;
		}
		if (Caracter.equals("%C3%B9")) {
			decURICombycharacter_ret_string = "%F9";
			return;
		}
		if (Caracter.equals("%C3%BA")) {
			decURICombycharacter_ret_string = "%FA";
			return;
		}
		if (Caracter.equals("%C3%BB")) {
			decURICombycharacter_ret_string = "%FB";
			return;
		}
		if (Caracter.equals("%C3%BC")) {
			decURICombycharacter_ret_string = "%FC";
			return;
		}
		if (Caracter.equals("%C3%BD")) {
			decURICombycharacter_ret_string = "%FD";
			return;
		}
		if (Caracter.equals("%C3%BE")) {
			decURICombycharacter_ret_string = "%FE";
			return;
		}
		if (Caracter.equals("%C3%BF")) {
			decURICombycharacter_ret_string = "%FF";
			return;
		}
	
	
	
	
	// A multi-byte escape missing from both tables falls through to here. It is passed on whole,
	// for the caller to decode as UTF-8.
	int bytes = cadena.startsWith("%F") ? 4 : cadena.startsWith("%E") ? 3 : cadena.startsWith("%C") || cadena.startsWith("%D") ? 2 : 1;
	// The lead escape decides the length: "%F" gives 4 bytes, "%E" gives 3, and "%C" or "%D" gives
	// 2. Those 3, 6, 9 or 12 characters must all be present and each continuation must start with
	// 8, 9, A or B. For example, "%E4%B8%AD" gives bytes = 3, the nine-character substring
	// matches, and the whole sequence is passed on. A truncated sequence, or one whose lead is
	// followed by something other than a continuation, as in "%C3x", fails this test and reaches
	// the single "%" branch below.
	if (bytes > 1 && cadena.length() >= bytes * 3 && cadena.substring(0, bytes * 3).matches("%[C-F][0-9A-F](%[89AB][0-9A-F])+")) {
		decURICombycharacter_ret_string = cadena.substring(0, bytes * 3);
		// The count is the sequence length minus one: 11 for four bytes, 8 for three and 5 for
		// two.
		decURICombycharacter_ret_num = bytes * 3 - 1;
		return;
	}
	// Third stage, on up to three characters, used only to catch the escaped space.
	if (cadena.length()>3) {
	long6 = 3;
	}
	else {
	long6 = cadena.length();
	}
	
	
	Caracter = cadena.substring(0, long6);
	decURICombycharacter_ret_num = 2;
	
	// URLDecoder turns "+" into a space, so "%20" decodes to a space; the count of 2 skips the hex
	// digits.
	if (Caracter.equals("%20")) {
		decURICombycharacter_ret_string = "+";
		return;
	}

	// Last stage, on a single character, or none when the window is empty.
	if (cadena.length()>1) {
	long4 = 1;
	}
	else {
	long4 = cadena.length();
	}


	Caracter = cadena.substring(0, long4);
	// Every outcome from here consumes one character except the "%" branch, which sets the count
	// to 2 again.
	decURICombycharacter_ret_num = 0;

	// These six characters are rewritten as their "%XX" escapes so that URLDecoder gives the same
	// character back.
	if (Caracter.equals("!")) {
		decURICombycharacter_ret_string = "%21";
		return;
	}
	if (Caracter.equals("'")) {
		decURICombycharacter_ret_string = "%27";
		return;
	}
	if (Caracter.equals("(")) {
		decURICombycharacter_ret_string = "%28";
		return;
	}
	if (Caracter.equals(")")) {
		decURICombycharacter_ret_string = "%29";
		return;
	}
	if (Caracter.equals("*")) {
		decURICombycharacter_ret_string = "%2A";
		return;
	}
	if (Caracter.equals("~")) {
		decURICombycharacter_ret_string = "%7E";
		return;
	}
	// Any other escape, including bytes outside the tables such as a lone "%A9" or "%C3" with no
	// valid continuation, is taken as three characters and later decoded as one windows-1252 byte.
	// Lowercase hex also lands here, because the tables and the fallback test only use uppercase.
	// When fewer than three characters remain, the shorter text is passed on unchanged.
	if (Caracter.equals("%")) {
		if (cadena.length()>3) {
			long7 = 3; 
		}
		else {
			long7 = cadena.length();
		}
		decURICombycharacter_ret_string = cadena.substring(0,long7);
		decURICombycharacter_ret_num = 2;
		return;
	}
	
	// Any other character is passed through to URLDecoder, which returns it unchanged, except that
	// a literal "+" comes out as a space. For an empty window this stores an empty string with a
	// count of 0.
	decURICombycharacter_ret_string = Caracter;
	return;
	
	
	}



}
