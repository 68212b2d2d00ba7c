/*
 * Writes a DocumentValue as its array in one-line form, always in FIELD_VALUE_ONLY mode, so no key
 * is written and the caller's ctx is ignored.
 */
package t3.utils.json.bson;

import app.utils.ExportFieldMode;
import t3.utils.document.DocumentValue;

class CompactDocumentEntrySerializer extends CompactArraySerializer {

    public CompactDocumentEntrySerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        final DocumentValue e = (DocumentValue) obj;
        super.write(e.getArray(), out, ExportFieldMode.FIELD_VALUE_ONLY);
    }
}
