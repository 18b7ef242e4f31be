/*
 * ArrayList of DataPair entries that can also be searched by key.
 */
package ush.libclient;

import java.util.ArrayList;

class ListDataPair extends ArrayList<DataPair>{
	private static final long serialVersionUID = 1L;

	/**
	 * Linear scan returning the position of the first pair whose key equals the argument, or -1
	 * when none matches or the list is empty.
	 */
	public int indexOf(String key) {
		int i = 0;
		for (DataPair p : this) {
			if (p.getKey().equals(key)) {
	            return i;
			}
			i++;
		}
		return -1; 
	}
}
