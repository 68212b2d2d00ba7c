package app.utils;

import t3.utils.document.DocumentChange;

/**
 * How documents are shown: the name of the root node, which fields can be edited and the writer
 * that renders documents as text.
 */
public interface SettingsStore {

	String getRootName();

	boolean isEditable(DocumentChange node);

	Writer createWriter();

	interface Writer {
		ConvertResult write(Object value);
	}
}
