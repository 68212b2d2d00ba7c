/*
 * A collection in the System folder. Its checks compare the exact name against four system
 * collection names, and the placeholder's "Loading..." matches none of them.
 */
package t3.utils.connectiontree;

public class SystemCollection extends Collection {

	SystemCollection(String name, BucketFolder parent, boolean placeholder) {
		super(name, parent, placeholder);
	}

	public boolean isCode() {
		return "system.js".equals(getName());
	}

	public boolean isUsers() {
		return "system.users".equals(getName());
	}

	public boolean isIndexes() {
		return "system.indexes".equals(getName());
	}

	public boolean isSessions() {
		return "system.sessions".equals(getName());
	}
}
