/*
 * Collects the text of leaf elements during a SAX parse into a map from element name to a list of
 * values. Consecutive elements with the same name share one list. That list is stored when a
 * differently named leaf ends, or at document end. The map is rebuilt by each startDocument and
 * read through getTable after parsing.
 */
package com.ixrenix.smap.configapi;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class SAXHandler extends DefaultHandler {
	private Map hashtable;
	private LinkedList linklist = null;
	private String currentElement = null; 
	private String currentValue = null;
	private String preElement = null;
	public  SAXHandler() {
		super();
	}
	/**
	 * Text is only reset at startElement, so this gathers all text since the most recent start
	 * tag.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// the parser may hand one text over in several pieces
		currentValue = currentValue + new String(ch, start, length);
	}

	public void startDocument() throws SAXException {
		hashtable = new Hashtable();
		linklist = new LinkedList();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = qName;
		currentValue = "";
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// An end tag matches currentElement only when no other element started inside it, so an
		// element with children is skipped unless its last child has the same name.
		if (currentElement.equals(qName)) {
			if ((preElement != null) && (preElement.equals(currentElement))) {
				linklist.addLast(currentValue);
			} else if (preElement == null) {
				preElement = currentElement;
				linklist.addLast(currentValue);
			} else if (!preElement.equals(currentElement)) {
				// put replaces any earlier list under this name, so only the latest run of a name
				// survives.
				hashtable.put(preElement, linklist);
				preElement = currentElement;
				linklist = new LinkedList();
				linklist.add(currentValue);
			}
		}
	}

	public void endDocument() throws SAXException {
		if (linklist.size() != 0) {
			hashtable.put(preElement, linklist);
		}
		currentElement = null;
		currentValue = null;
		preElement = null;
	}
	protected Map getTable(){
		return this.hashtable;
	}
}
