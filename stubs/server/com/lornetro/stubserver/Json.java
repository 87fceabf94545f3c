/*
 * Part of the stand-in backend server (see StubServer): a small JSON reader and writer.
 * Objects are LinkedHashMaps, arrays ArrayLists, numbers Doubles, JSON null is null.
 */
package com.lornetro.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {
	private final String s;
	private int i = 0;

	private Json(String s) {
		this.s = s;
	}

	static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.space();
		if (p.i != text.length()) throw new IllegalArgumentException("JSON: text after the value at " + p.i);
		return v;
	}

	private void space() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
	}

	private void expect(char c) {
		space();
		if (i >= s.length() || s.charAt(i) != c) throw new IllegalArgumentException("JSON: '" + c + "' expected at " + i);
		i++;
	}

	private Object value() {
		space();
		if (i >= s.length()) throw new IllegalArgumentException("JSON: value expected at " + i);
		char c = s.charAt(i);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			i++;
			space();
			if (s.charAt(i) == '}') { i++; return map; }
			do {
				space();
				String key = string();
				expect(':');
				map.put(key, value());
				space();
			} while (s.charAt(i++) == ',');
			if (s.charAt(i - 1) != '}') throw new IllegalArgumentException("JSON: '}' expected at " + (i - 1));
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			i++;
			space();
			if (s.charAt(i) == ']') { i++; return list; }
			do {
				list.add(value());
				space();
			} while (s.charAt(i++) == ',');
			if (s.charAt(i - 1) != ']') throw new IllegalArgumentException("JSON: ']' expected at " + (i - 1));
			return list;
		}
		if (c == '"') return string();
		for (String word : new String[] { "true", "false", "null" }) {
			if (s.startsWith(word, i)) {
				i += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = i;
		while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
		if (start == i) throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + i);
		// Double.valueOf also takes forms such as +1, 01 or .5, which JavaScript's JSON.parse
		// rejects.
		return Double.valueOf(s.substring(start, i));
	}

	private String string() {
		if (s.charAt(i) != '"') throw new IllegalArgumentException("JSON: string expected at " + i);
		StringBuilder b = new StringBuilder();
		i++;
		while (s.charAt(i) != '"') {
			char c = s.charAt(i++);
			if (c == '\\') {
				char e = s.charAt(i++);
				switch (e) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					// Any other escaped character is kept as itself, so \x reads as x, where
					// JSON.parse rejects the text.
					default: b.append(e);
				}
			} else b.append(c);
		}
		i++;
		return b.toString();
	}

	/** Writes a value; control characters go out as \\uXXXX escapes. */
	static String write(Object v) {
		StringBuilder b = new StringBuilder();
		write(v, b);
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(Object v, StringBuilder b) {
		if (v == null) b.append("null");
		else if (v instanceof String) {
			b.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		} else if (v instanceof Double) {
			double d = (Double) v;
			// NaN and the infinities go out as NaN and Infinity, where JavaScript's JSON.stringify
			// writes null.
			b.append(d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d));
		} else if (v instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first) b.append(',');
				first = false;
				write(e.getKey(), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append('}');
		} else if (v instanceof List) {
			b.append('[');
			boolean first = true;
			for (Object o : (List<Object>) v) {
				if (!first) b.append(',');
				first = false;
				write(o, b);
			}
			b.append(']');
		} else b.append(v);
	}
}
