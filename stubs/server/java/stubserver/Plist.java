package stubserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XML property lists as plain Java values: dict = Map (in key order), array = List, string = String,
 * integer = Long, real = Double, true/false = Boolean. Dates are kept as their text.
 */
final class Plist {

	private Plist() {
	}

	/** Reads the one value under the plist root. */
	static Object parse(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Plists name Apple's DTD; it is not needed to read them.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Element root = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
		return read(elements(root).get(0));
	}

	private static Object read(Element e) {
		String text = e.getTextContent();
		switch (e.getTagName()) {
		case "dict":
			Map<String, Object> dict = new LinkedHashMap<>();
			List<Element> kids = elements(e);
			for (int i = 0; i + 1 < kids.size(); i += 2)
				dict.put(kids.get(i).getTextContent(), read(kids.get(i + 1)));
			return dict;
		case "array":
			List<Object> list = new ArrayList<>();
			for (Element kid : elements(e))
				list.add(read(kid));
			return list;
		case "integer":
			return Long.valueOf(text.trim());
		case "real":
			return Double.valueOf(text.trim());
		case "true":
			return Boolean.TRUE;
		case "false":
			return Boolean.FALSE;
		default:
			return text;
		}
	}

	private static List<Element> elements(Node parent) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				list.add((Element) n);
		return list;
	}

	/** Writes a value as an XML plist document. Numbers stay numbers; anything else is a string. */
	static String write(Object value) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n");
		write(sb, value, "");
		return sb.append("</plist>\n").toString();
	}

	private static void write(StringBuilder sb, Object v, String indent) {
		sb.append(indent);
		if (v instanceof Map) {
			sb.append("<dict>\n");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(indent).append("\t<key>").append(escape(String.valueOf(e.getKey()))).append("</key>\n");
				write(sb, e.getValue(), indent + "\t");
			}
			sb.append(indent).append("</dict>\n");
		} else if (v instanceof List) {
			sb.append("<array>\n");
			for (Object o : (List<?>) v)
				write(sb, o, indent + "\t");
			sb.append(indent).append("</array>\n");
		} else if (v instanceof Boolean) {
			sb.append((Boolean) v ? "<true/>\n" : "<false/>\n");
		} else if (v instanceof Integer || v instanceof Long) {
			sb.append("<integer>").append(v).append("</integer>\n");
		} else if (v instanceof Number) {
			sb.append("<real>").append(v).append("</real>\n");
		} else {
			sb.append("<string>").append(escape(v == null ? "" : String.valueOf(v))).append("</string>\n");
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
