/*
 * Writes a DocumentValue as its array in multi-line form, always as FIELD_VALUE_ONLY, so no key is
 * written and the caller's ctx is dropped.
 */
package t3.utils.json.bson;

import app.utils.ExportFieldMode;
import t3.utils.document.DocumentValue;

class DocumentEntrySerializer extends ArraySerializer {

    public DocumentEntrySerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        final DocumentValue e = (DocumentValue) obj;
        super.write(e.getArray(), out, ExportFieldMode.FIELD_VALUE_ONLY);
    }
}
