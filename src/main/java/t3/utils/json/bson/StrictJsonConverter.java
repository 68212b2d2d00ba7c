/*
 * Converts with a registry from createSerializer, passing the flag given at construction, which
 * decides only how Integer values are written: IntegerJsonSerializer when true and
 * PlainValueSerializer when false. Text and the settings' binaries are returned, and the
 * one-argument form uses NONE.
 */
package t3.utils.json.bson;

import java.util.ArrayList;

import app.utils.ConvertResult;
import app.utils.ExportFieldMode;
import app.utils.JsonConverter;

public class StrictJsonConverter implements JsonConverter {

    private boolean strict;

    public StrictJsonConverter(boolean strict) {
        this.strict = strict;
    }

    @Override
    public ConvertResult convert(final Object value) {
        return this.convert(value, ExportFieldMode.NONE);
    }

    @Override
    public ConvertResult convert(final Object value, final ExportFieldMode contextHint) {
        StringBuilder text = new StringBuilder();
        JsonSerializer ser = SerializerFactory.createSerializer(strict);
        ser.write(value, text, contextHint);
        ArrayList binaries = ser.getSettings().getBinaries();
        ConvertResult result = new ConvertResult();
        result.text = text.toString();
        result.binaries = binaries;
        return result;
    }
}
