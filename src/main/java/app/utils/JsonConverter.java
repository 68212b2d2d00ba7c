package app.utils;

/**
 * Renders a value (a document, a field or a plain BSON value) as JSON text.
 */
public interface JsonConverter {

	ConvertResult convert(Object value);

	ConvertResult convert(Object value, ExportFieldMode contextHint);
}
