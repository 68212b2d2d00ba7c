/*
 * Holds two arbitrary objects as a pair, with a modified flag that starts false.
 */
package t3.utils.view;

public class DocumentPair {
	public Object first;
	public Object second;
	public boolean modified = false;
	
	public DocumentPair() {
		super();
	}
	public DocumentPair(Object first, Object second) {
		super();
		this.first = first;
		this.second = second;
	}
}
