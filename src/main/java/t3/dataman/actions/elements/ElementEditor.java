package t3.dataman.actions.elements;

/**
 * An editor of the elements of an array, with the six actions of the Element menu.
 */
public interface ElementEditor {
	void first();
	void second();
	void third();
	void fourth();
	void fifth();
	void sixth();
	ItemFlags itemFlags();
	void copy();
}
