/*
 * Wraps a kXML2 pull parser so that next() stops only on start tags, end tags or the end of the
 * document. Text, comments and other events are skipped. Each parser error becomes a
 * PositionalException that carries this reader. The last event type is cached in type, so
 * getEventType() reports what the latest next() or nextTag() returned.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// XML pull reader over kXML2: only tags are reported (text between tags is skipped), names are interned
public final class Element {
	private KXmlParser parser = new KXmlParser();
	/**
	 * 0 is XmlPullParser.START_DOCUMENT; it stays so until the first next().
	 */
	private int type = 0;

	public void setInput(InputStream stream, String encoding) throws PositionalException {
		try {
			parser.setInput(stream, encoding);
			// Resets the cached event, so a reused reader does not report the old stream's last
			// event.
			type = 0;
		} catch (XmlPullParserException e) {
			throw new PositionalException(e.getMessage(), this, e);
		}
	}

	public int next() throws PositionalException, IOException {
		try {
			// At the end of the document the loop stops, so calling next() again keeps returning
			// END_DOCUMENT.
			do {
				type = parser.next();
			} while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_TAG && type != XmlPullParser.END_DOCUMENT);
		} catch (XmlPullParserException e) {
			throw new PositionalException(e.getMessage(), this, e);
		}
		return type;
	}

	public int nextTag() throws PositionalException, IOException {
		try {
			// kXML's nextTag skips whitespace only and throws on any other text, unlike next().
			type = parser.nextTag();
		} catch (XmlPullParserException e) {
			throw new PositionalException(e.getMessage(), this, e);
		}
		return type;
	}

	public void require(int type, String namespace, String name) throws PositionalException, IOException {
		try {
			parser.require(type, namespace, name);
		} catch (XmlPullParserException e) {
			throw new PositionalException(e.getMessage(), this, e);
		}
	}

	public String getName() {
		String name = parser.getName();
		// Interning lets callers compare tag names with ==.
		return name == null ? null : name.intern();
	}

	public int getEventType() {
		return type;
	}

	public int getDepth() {
		return parser.getDepth();
	}

	public int getAttributeCount() {
		return parser.getAttributeCount();
	}

	public String getAttributeName(int index) {
		return parser.getAttributeName(index);
	}

	public String getAttributeValue(int index) {
		return parser.getAttributeValue(index);
	}

	public String getPosition() {
		return parser.getPositionDescription();
	}
}
