package t3.utils.docsview.editing;

/**
 * What in-place editing of a documents tree asks its host: whether the documents may be changed.
 */
public interface EditingContext {

	boolean isWritable();
}
