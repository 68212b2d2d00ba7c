package t3.utils.connectiontree;

public class View extends NamedTreeItem {

	public static class Info {
		/** The collection (or view) the view reads from. */
		public String sourceCollection;
	}

	public final Info info = new Info();

	View(String name, BucketFolder parent, String sourceCollection, boolean placeholder) {
		super(name, parent, placeholder);
		info.sourceCollection = sourceCollection;
	}
}
