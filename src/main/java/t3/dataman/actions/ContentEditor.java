package t3.dataman.actions;

/**
 * A document editor that shows a document's content; nothing is pasted into it.
 */
public interface ContentEditor extends DocumentEditor {
}
