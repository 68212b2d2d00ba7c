package t3.utils.view;

public class Pair2 {
	public Object first;
	public Object second;
	/**
	 * Starts false and neither constructor sets it, so callers flag changes themselves.
	 */
	public boolean modified = false;
	
	public Pair2() {
		super();
	}
	public Pair2(Object oIn, Object oOut) {
		super();
		this.first = oIn;
		this.second = oOut;
	}
}
