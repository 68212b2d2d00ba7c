/*
 * Stores a fixed list of an options object's fields by name, using reflection. write emits one
 * child node per listed field in list order, and readField sets the field named by a node. Fields
 * are looked up on the target's own class only, so inherited fields cannot be listed. Lists are
 * written item by item and are read back as lists of strings.
 */
package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.utils.FieldConverter;

/**
 * Writes the named fields of an options object as child nodes (text, numbers, characters, enum
 * names, lists of text as "item" nodes) and reads them back. A null value is a node marked null="true".
 */
class OptionFieldsConverter implements FieldConverter {
    private final List<String> fields;

    OptionFieldsConverter(String... fields) {
        // The order of this list is the order in which nodes are written.
        this.fields = Arrays.asList(fields);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Field field = target.getClass().getDeclaredField(name);
        // setAccessible lets private fields be read and set.
        field.setAccessible(true);
        return field;
    }

    @Override
    public void write(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        for (String name : fields) {
            try {
                Object value = field(source, name).get(source);
                writer.startNode(name);
                if (value == null) {
                    // The attribute stands in place of a value, so null is kept apart from an
                    // empty string.
                    writer.addAttribute("null", "true");
                } else if (value instanceof List) {
                    for (Object item : (List<?>) value) {
                        writer.startNode("item");
                        // Items are written with String.valueOf, so non-string list elements come
                        // back as strings.
                        writer.setValue(String.valueOf(item));
                        writer.endNode();
                    }
                } else {
                    writer.setValue(value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value));
                }
                writer.endNode();
            } catch (ReflectiveOperationException e) {
                // A listed field that the class lacks makes writing fail rather than skipping the
                // field.
                throw new IllegalStateException(e);
            }
        }
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public boolean readField(Object target, String nodeName, HierarchicalStreamReader reader, UnmarshallingContext context) {
        // Names not in the list return false and leave the target untouched.
        if (!fields.contains(nodeName)) return false;
        try {
            Field field = field(target, nodeName);
            Class<?> type = field.getType();
            if (reader.getAttribute("null") != null) {
                // A primitive field cannot hold null, so it keeps its current value.
                if (!type.isPrimitive()) field.set(target, null);
                return true;
            }
            if (List.class.isAssignableFrom(type)) {
                List<String> items = new ArrayList<>();
                while (reader.hasMoreChildren()) {
                    reader.moveDown();
                    items.add(reader.getValue());
                    reader.moveUp();
                }
                field.set(target, items);
                return true;
            }
            String text = reader.getValue();
            Object value;
            if (type == boolean.class || type == Boolean.class) value = Boolean.valueOf(text);
            else if (type == int.class || type == Integer.class) value = Integer.valueOf(text);
            else if (type == char.class || type == Character.class) value = text.isEmpty() ? null : text.charAt(0);
            else if (type.isEnum()) value = Enum.valueOf((Class<Enum>) type, text);
            else value = text;
            if (value != null || !type.isPrimitive()) field.set(target, value);
            return true;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            // A bad number, an unknown enum name or a missing field makes the node count as not
            // read, and the field keeps its value.
            return false;
        }
    }
}
