package t3.utils.json.bson;

import app.utils.ExportFieldMode;
import t3.utils.document.DocumentChange;

/**
 * Base for serializers that delegate their nested values to another serializer.
 */
abstract class ContainerSerializer extends BaseSerializer {

    /**
     * Usually the registry itself, so nested values are dispatched by their own type.
     */
    protected final JsonSerializer serializer;

    ContainerSerializer(final JsonSerializer ser) {
        this.serializer = ser;
    }

    /**
     * Writes the key of a field by the same rules as ArraySerializer: the full path, nothing for
     * FIELD_VALUE_ONLY, else the name unless the field is an array element. Returns the mode for
     * the field's content.
     */
    protected ExportFieldMode writeKey(final DocumentChange field, final StringBuilder out, final ExportFieldMode ctx) {
        if (ExportFieldMode.FIELD_WITH_FULL_PATHNAME == ctx) {
            this.serializer.write(field.getFieldName(), out, ExportFieldMode.NONE);
            this.append(out, " : ");
            return ExportFieldMode.NONE;
        } else if (ExportFieldMode.FIELD_VALUE_ONLY == ctx) {
            return ExportFieldMode.NONE;
        } else if (!field.isAnonymous()) {
            this.serializer.write(field.getName(), out, ctx);
            this.append(out, " : ");
        }
        return ctx;
    }
}
