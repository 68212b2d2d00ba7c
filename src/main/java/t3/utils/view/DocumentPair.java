package t3.utils.view;

public class DocumentPair {
	public Object first;
	public Object second;
	/**
	 * Starts false and neither constructor sets it, so callers flag changes themselves.
	 */
	public boolean modified = false;
	
	public DocumentPair() {
		super();
	}
	public DocumentPair(Object oIn, Object oOut) {
		super();
		this.first = oIn;
		this.second = oOut;
	}
}
