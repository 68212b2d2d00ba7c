package app.utils;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

/**
 * An XStream converter for one class that hands the fields to a FieldConverter. Subclasses
 * register one FieldConverter supplier per format version; objects are written with the highest
 * version, which is stored in the "version" attribute, and read with the version they were written
 * with. The class needs a no-arg constructor.
 */
public abstract class DelegatingConverter implements Converter {

	private static final String VERSION_ATTRIBUTE = "version";

	private final Class<?> type;
	private final TreeMap<Integer, Supplier<FieldConverter>> suppliers = new TreeMap<>();

	protected DelegatingConverter(Class<?> type) {
		this.type = type;
		registerSuppliers(suppliers);
	}

	protected abstract void registerSuppliers(Map<Integer, Supplier<FieldConverter>> supplierMap);

	@Override
	public boolean canConvert(Class clazz) {
		return type.equals(clazz);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		Map.Entry<Integer, Supplier<FieldConverter>> latest = suppliers.lastEntry();
		writer.addAttribute(VERSION_ATTRIBUTE, latest.getKey().toString());
		latest.getValue().get().write(source, writer, context);
	}

	/** Without a version attribute the highest version is used. */
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		String version = reader.getAttribute(VERSION_ATTRIBUTE);
		Supplier<FieldConverter> supplier = version == null ? suppliers.lastEntry().getValue()
				: suppliers.get(Integer.valueOf(version));
		if (supplier == null) {
			throw new ConversionException("Unknown version " + version + " of " + type.getName());
		}
		FieldConverter converter = supplier.get();
		Object target = newInstance();
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if (!converter.readField(target, reader.getNodeName(), reader, context)) {
				Logger.debug("Skipped node {} of {}", reader.getNodeName(), type.getName());
			}
			reader.moveUp();
		}
		return target;
	}

	private Object newInstance() {
		try {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new ConversionException("Cannot create " + type.getName(), e);
		}
	}
}
