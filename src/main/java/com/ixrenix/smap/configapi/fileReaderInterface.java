/*
 * Contract for readers that look up text values by a label.
 */
package com.ixrenix.smap.configapi;

public interface fileReaderInterface {
	public String[] getFileContent(String label);
}
