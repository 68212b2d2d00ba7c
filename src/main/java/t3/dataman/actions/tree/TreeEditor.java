package t3.dataman.actions.tree;

/**
 * A tree of results that can be filtered, searched and sorted.
 */
public interface TreeEditor {
	void filter();
	void find();
	void sort();
}
