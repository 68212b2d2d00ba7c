package t3.dataman.actions.elements;

/**
 * An editor of the elements of an array, with the six actions of the Element menu.
 */
public interface ElementEditor {
	void renameElement();
	void editElement();
	void editElementValue();
	void saveElement();
	void removeElement();
	void openElement();
	ItemFlags itemFlags();
	void copy();
}
