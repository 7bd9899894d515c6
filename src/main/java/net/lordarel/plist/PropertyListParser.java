/*
 * Builds a DOM of the whole input with the JDK XML parser, checks that the root is <plist>, and
 * converts its first child element recursively. parseObject dispatches on the tag name; dict and
 * array recurse through elements(), which keeps only element children, so whitespace and comments
 * between tags are skipped. Any malformed structure ends the whole parse with an exception, so
 * nothing partial is returned.
 */
package net.lordarel.plist;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Parses XML property lists. Dictionaries and arrays become {@link NSDictionary} and
 * {@link NSArray}; every other value becomes an {@link NSString} holding its text: integer, real,
 * date and data as written (data without its whitespace), true as "1" and false as "0".
 */
public class PropertyListParser {

	private PropertyListParser() {}

	/**
	 * Returns the root object of the plist. Throws if the bytes are not an XML property list.
	 */
	public static NSObject parse(byte[] bytes) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		factory.setNamespaceAware(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The plist DOCTYPE names Apple's DTD by URL; it is not fetched.
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				// An empty InputSource makes every external entity read as empty text, so parsing
				// needs no network.
				return new InputSource(new StringReader(""));
			}
		});
		Document doc = builder.parse(new ByteArrayInputStream(bytes));
		Element root = doc.getDocumentElement();
		// Any other root element, even well-formed XML, is rejected.
		if (!"plist".equals(root.getTagName()))
			throw new IllegalArgumentException("not a property list: <" + root.getTagName() + ">");
		List<Element> children = elements(root);
		if (children.isEmpty())
			throw new IllegalArgumentException("empty property list");
		// Only the first element under <plist> is converted; any later siblings are ignored.
		return parseObject(children.get(0));
	}

	private static NSObject parseObject(Element e) {
		String tag = e.getTagName();
		if (tag.equals("dict")) {
			NSDictionary dict = new NSDictionary();
			List<Element> children = elements(e);
			// Children are read as key/value pairs; with 5 children the pairs are (0,1) and (2,3),
			// and a trailing lone key at 4 is dropped.
			for (int i = 0; i + 1 < children.size(); i += 2) {
				Element key = children.get(i);
				if (!key.getTagName().equals("key"))
					throw new IllegalArgumentException("<key> expected in <dict>, found <" + key.getTagName() + ">");
				// A key's full text content is used untrimmed, and a repeated key keeps the last
				// value.
				dict.put(key.getTextContent(), parseObject(children.get(i + 1)));
			}
			return dict;
		} else if (tag.equals("array")) {
			List<Element> children = elements(e);
			NSObject[] objects = new NSObject[children.size()];
			for (int i = 0; i < objects.length; i++)
				objects[i] = parseObject(children.get(i));
			return new NSArray(objects);
		} else if (tag.equals("true")) {
			return new NSString("1");
		} else if (tag.equals("false")) {
			return new NSString("0");
		} else if (tag.equals("integer") || tag.equals("real") || tag.equals("date")) {
			return new NSString(e.getTextContent().trim());
		} else if (tag.equals("data")) {
			// All whitespace is removed, so line-wrapped data like "AB CD" and "EF" on the next
			// line becomes "ABCDEF".
			return new NSString(e.getTextContent().replaceAll("\\s", ""));
		} else if (tag.equals("string")) {
			// String text is kept exactly, including leading and trailing whitespace.
			return new NSString(e.getTextContent());
		}
		// An unknown tag anywhere, however deep, fails the whole parse.
		throw new IllegalArgumentException("unknown property list element <" + tag + ">");
	}

	private static List<Element> elements(Element parent) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				result.add((Element) n);
		return result;
	}
}
