/*
 * Parses an XML file with SAX through SAXHandler and answers lookups from the handler's
 * name-to-values map. A label is a single element name, not a dotted path. The string constructor
 * turns init's failure codes into thrown exceptions. The File constructor lets factory and parser
 * setup exceptions propagate, but prints a parse failure and leaves flag at -1.
 */
package com.ixrenix.smap.configapi;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class xmlFileReaderSax  implements fileReaderInterface{
	private SAXHandler handler;
	/**
	 * 0 after a successful parse; -1 or one of init's codes 1 to 5 otherwise, in which case
	 * getFileContent returns null.
	 */
	private int flag = -1 ;
	public xmlFileReaderSax(String fileName) throws FileNotFoundException,FactoryConfigurationError,ParserConfigurationException,SAXException {
		flag = init(fileName) ;
		// Code 5, any other exception, falls to default, so no exception is thrown and flag stays
		// 5.
		switch(flag) {
		// The new exceptions carry no message or cause from the original failure.
		case 1:throw new FileNotFoundException();
		case 2:throw new FactoryConfigurationError();
		case 3:throw new ParserConfigurationException();
		case 4:throw new SAXException("SAXException");
		default:;
		}
	}
	public xmlFileReaderSax(File file) throws FileNotFoundException,FactoryConfigurationError,ParserConfigurationException,SAXException {
		this.handler = new SAXHandler() ;
		final SAXParserFactory spf = SAXParserFactory.newInstance() ;
		// 禁止加载外部实体与外部DTD
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false) ;
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false) ;
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) ;
		final SAXParser sp = spf.newSAXParser() ;
		try {
			sp.parse(file, this.handler) ;		
			flag = 0 ;
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns 0 on success, or 1 to 5 by the kind of failure caught.
	 */
	private int init(String fileName) {
		try {
			final File file = new File(fileName) ;
			this.handler = new SAXHandler() ;
			final SAXParserFactory spf = SAXParserFactory.newInstance() ;
			// 禁止加载外部实体与外部DTD
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false) ;
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false) ;
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) ;
			final SAXParser sp = spf.newSAXParser() ;
			sp.parse(file, this.handler) ;			
			return 0 ;
		}catch(FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			return 1 ;
		}catch(FactoryConfigurationError fce) {
			fce.getMessage() ;
			return 2 ;
		}catch(ParserConfigurationException pce) {
			pce.printStackTrace() ;
			return 3 ;
		}catch(SAXException sx) {
			sx.printStackTrace() ;
			return 4 ;
		}catch(Exception e) {
			e.printStackTrace() ;
			return 5 ;
		}
	}
	/**
	 * For the sample request in testConfigReader, "DeviceType" returns only "400": its two runs
	 * are not consecutive, so the second replaces the first. "PseudoCode" returns "" where the DOM
	 * reader skips it.
	 */
	public String[] getFileContent(String label) {
		if(flag == 0) {
			final Map hashtable = this.handler.getTable() ;
			if(hashtable == null) {
				return null ;
			}
			final LinkedList linklist = (LinkedList)hashtable.get(label) ;
			if(linklist == null) {
				return null ; 
			}
			final Object[] objectStr = linklist.toArray() ;
			if(objectStr == null) {
				return null ;
			}
			final String[] arrayStr = new String[objectStr.length] ;
			for(int i=0;i<arrayStr.length;i++) {
				arrayStr[i] = objectStr[i].toString() ;
			}
			return arrayStr ;
		}else {
			return null ;
		}
	}
}
