package app.utils;

/**
 * The model behind a script editor's text.
 */
public interface EditorModel {
}
