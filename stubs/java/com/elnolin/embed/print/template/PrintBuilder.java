// Stand-in for the maker's receipt template library (com.elnolin.embed.print.template.PrintBuilder,
// outside this project): a small line template filled from a model, written as printer bytes.
package com.elnolin.embed.print.template;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills a template from the values put under keys and renders it for a printer with charNum
 * columns. Template lines:
 * <ul>
 * <li>"---": a line of dashes across the paper;</li>
 * <li>"^text": text centred;</li>
 * <li>"left|right": left part at the left edge, right part at the right edge;</li>
 * <li>anything else: text as is, wrapped at the paper width.</li>
 * </ul>
 * ${key} is replaced by the value, ${key.prop} by the value's getter; a null gives "". A Double
 * or Float shows 2 decimals. A non-ASCII character takes two columns.
 */
public class PrintBuilder {
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");
	private static final byte[] INIT = {0x1B, 0x40};

	private String template;
	private int charNum;
	private Charset charset;
	private Map<String, Object> model = new HashMap<String, Object>();

	public PrintBuilder(String template, int charNum, String charset) {
		this.template = template;
		this.charNum = charNum;
		this.charset = Charset.forName(charset);
	}

	public void put(String key, Object value) {
		model.put(key, value);
	}

	/**
	 * Printer init command, the rendered lines, then a paper feed.
	 */
	public byte[] build() {
		StringBuilder text = new StringBuilder();
		for (String line : template.split("\n", -1)) {
			render(fill(line), text);
		}
		text.append("\n\n\n");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(INIT, 0, INIT.length);
		byte[] bytes = text.toString().getBytes(charset);
		out.write(bytes, 0, bytes.length);
		return out.toByteArray();
	}

	private void render(String line, StringBuilder text) {
		if ("---".equals(line)) {
			text.append(repeat('-', charNum)).append('\n');
		} else if (line.startsWith("^")) {
			String body = line.substring(1);
			int pad = Math.max(0, (charNum - width(body)) / 2);
			text.append(repeat(' ', pad)).append(body).append('\n');
		} else if (line.indexOf('|') >= 0) {
			String left = line.substring(0, line.indexOf('|'));
			String right = line.substring(line.indexOf('|') + 1);
			int gap = charNum - width(left) - width(right);
			if (gap >= 1) {
				text.append(left).append(repeat(' ', gap)).append(right).append('\n');
			} else {
				wrap(left, text);
				int pad = Math.max(0, charNum - width(right));
				text.append(repeat(' ', pad));
				wrap(right, text);
			}
		} else {
			wrap(line, text);
		}
	}

	private void wrap(String line, StringBuilder text) {
		int used = 0;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			int w = width(c);
			if (used + w > charNum && used > 0) {
				text.append('\n');
				used = 0;
			}
			text.append(c);
			used += w;
		}
		text.append('\n');
	}

	private String fill(String line) {
		Matcher matcher = PLACEHOLDER.matcher(line);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(sb, Matcher.quoteReplacement(toText(resolve(matcher.group(1)))));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	private Object resolve(String path) {
		String[] parts = path.split("\\.");
		Object value = model.get(parts[0]);
		for (int i = 1; i < parts.length && value != null; i++) {
			value = property(value, parts[i]);
		}
		return value;
	}

	private static Object property(Object bean, String name) {
		String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (String prefix : new String[] {"get", "is"}) {
			try {
				Method method = bean.getClass().getMethod(prefix + suffix);
				return method.invoke(bean);
			} catch (NoSuchMethodException e) {
				// try the next prefix
			} catch (Exception e) {
				throw new IllegalStateException("cannot read " + name, e);
			}
		}
		return null;
	}

	private static String toText(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof Double || value instanceof Float) {
			return String.format("%.2f", ((Number) value).doubleValue());
		}
		return String.valueOf(value);
	}

	private static int width(String s) {
		int w = 0;
		for (int i = 0; i < s.length(); i++) {
			w += width(s.charAt(i));
		}
		return w;
	}

	private static int width(char c) {
		return c < 0x80 ? 1 : 2;
	}

	private static String repeat(char c, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(c);
		}
		return sb.toString();
	}
}
