/*
 * Converts a value with a fresh pretty, PORTABLE registry from createDefaultSerializer, writing
 * into a new builder. It returns the text with the binaries list from that registry's settings,
 * and the one-argument form uses NONE.
 */
package t3.utils.json.bson;

import java.util.ArrayList;

import app.utils.ConvertResult;
import app.utils.ExportFieldMode;
import app.utils.JsonConverter;

public class DefaultJsonConverter implements JsonConverter {

    @Override
    public ConvertResult convert(final Object val) {
        return this.convert(val, ExportFieldMode.NONE);
    }

    @Override
    public ConvertResult convert(final Object value, final ExportFieldMode contextHint) {
        StringBuilder text = new StringBuilder();
        JsonSerializer ser = SerializerFactory.createDefaultSerializer();
        ser.write(value, text, contextHint);
        ArrayList binaries = ser.getSettings().getBinaries();
        ConvertResult result = new ConvertResult();
        result.text = text.toString();
        result.binaries = binaries;
        return result;
    }
}
