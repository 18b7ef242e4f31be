/*
 * Unchecked exception for tree configuration errors; the caller's text becomes its message.
 */
package ush.libclient.treeview;

public class TreeConfigurationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TreeConfigurationException(String s) {
		super(s);
    }
}
