/*
 * Parses XML from a file or from in-memory text into a DOM document and answers dotted-path
 * lookups against it. A constructor sets flag to 0 only after a successful parse. getFileContent
 * then splits the path and walks it recursively through searchContent, collecting the first-child
 * text of each element matching the last segment.
 */
package com.ixrenix.smap.configapi;

import java.io.File;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class xmlFileReaderDom implements fileReaderInterface {
	private Document doc;
	/**
	 * -1 until the File constructor parses, 1 when the string constructor fails, 0 after a
	 * successful parse; lookups answer only at 0.
	 */
	private int flag = -1;

	public xmlFileReaderDom(final File file) {
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 禁止加载外部实体与外部DTD
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			final DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(file);
			// Merges adjacent text nodes, so searchContent reading only the first child gets the
			// whole text.
			doc.normalize();
			flag = 0;
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	public xmlFileReaderDom(String fileNameOrContent){
		flag = init(fileNameOrContent);
	}
	private int init(String fileNameOrContent) {
		try {
			String compareStr = "<?xml" ;
			boolean fileFlag = true ;//是否为文件名
			// The length check keeps substring in range. Only a case-insensitive "<?xml" prefix
			// marks inline content, so "<root/>" without a declaration is treated as a file name.
			if(fileNameOrContent.length() >= compareStr.length()) {
				if(fileNameOrContent.substring(0,compareStr.length()).compareToIgnoreCase(compareStr) == 0) {
					fileFlag = false ;
				}
			}
			System.out.println("fileFlag:" + fileFlag);
			final DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 禁止加载外部实体与外部DTD
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			final DocumentBuilder builder = factory.newDocumentBuilder();
			if(fileFlag) {
				final File file = new File(fileNameOrContent);
				doc = builder.parse(file);				
			}else {
				// the text is already characters, so its declared encoding plays no part
				doc = builder.parse(new InputSource(new StringReader(fileNameOrContent)));
			}
			doc.normalize();
			return 0 ;
		} catch (final Exception e) {
			e.printStackTrace();
			return 1 ;
		}
	}
	/**
	 * i is the index of the path segment being matched in nl. Tracing "DestUser_ID.MSISDN": at i=0
	 * each DestUser_ID recurses into its children with i=1, the last segment, where MSISDN's text
	 * node "13800000000" is added to ls. Names compare against getNodeName, so prefixed elements
	 * need the prefix in the path.
	 */
	private void searchContent(final NodeList nl, final List ls,final String[] tagnames, int i) {
		try {
			if (i == (tagnames.length - 1)) {// 最后面一个
				final int nlLen = nl.getLength();
				for (int k = 0; k < nlLen; k++) {
					final Node nd = nl.item(k);
					if ((nd != null)
							&& (nd.getNodeName().equals(tagnames[i]))) {
						// An empty element such as PseudoCode has no first child and adds nothing.
						// A matching element whose first child is itself an element has a null
						// value and is skipped.
						final Node tempNode = nd.getFirstChild();
						if (tempNode != null) {
							final String nodeValue = tempNode.getNodeValue();
							if (nodeValue != null) {
								ls.add(nodeValue);
							}
						}
					}
				}
				return;
			}
			final int nlLen = nl.getLength();
			for (int k = 0; k < nlLen; k++) {
				final Node nd = nl.item(k);
				if ((nd != null) && (nd.getNodeName().equals(tagnames[i]))) {
					final NodeList nl1 = nd.getChildNodes();
					if ((nl1 != null) && (nl1.getLength() != 0)) {
						searchContent(nl1, ls, tagnames, i + 1);
					}
				}
			}
			return;
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public String[] getFileContent(final String tagname) {
		try {
			if (flag == 0) {
				final Pattern p = Pattern.compile("\\.");
				// A label of "." splits into zero segments and yields null.
				final String[] tagnames = p.split(tagname);
				if ((tagnames == null) || (tagnames.length == 0)) {
					return null;
				}
				final List ls = new LinkedList();
				// Only the first segment may match at any depth, in document order; later segments
				// must be direct children.
				NodeList nl = doc.getElementsByTagName(tagnames[0]);
				this.searchContent(nl, ls, tagnames, 0);
				// No match gives null rather than an empty array.
				if ((ls == null) || (ls.size() == 0)) {
					return null;
				}
				final Object[] objectStr = ls.toArray();
				if (objectStr == null) {
					return null;
				}
				final String[] arrayStr = new String[objectStr.length];
				for (int i = 0; i < arrayStr.length; i++) {
					arrayStr[i] = objectStr[i].toString();
				}
				return arrayStr;
			} else {
				return null;
			}
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
