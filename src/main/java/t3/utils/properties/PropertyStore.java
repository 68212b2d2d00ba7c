package t3.utils.properties;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

/**
 * A hierarchical property store kept in one java.util.Properties file. A child node shares the
 * table and the file of its root; its keys carry the node path in front, e.g. "CsvOptions.delimiter".
 */
public class PropertyStore {

    private final Properties properties;
    private final File file;
    private final String prefix;

    private PropertyStore(Properties properties, File file, String prefix) {
        this.properties = properties;
        this.file = file;
        this.prefix = prefix;
    }

    /**
     * Reads the file when it exists. A file larger than maxBytes, or one that can't be read, is
     * ignored: the store starts empty and the next write replaces it.
     */
    public static PropertyStore open(int maxBytes, File file) {
        Properties properties = new Properties();
        if (file.isFile()) {
            if (file.length() > maxBytes) {
                Logger.warn("Settings file {} is larger than {} bytes and is ignored", file, maxBytes);
            } else {
                try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                    properties.load(in);
                } catch (IOException | IllegalArgumentException e) {
                    Logger.error(e, "Could not read settings file {}", file);
                }
            }
        }
        return new PropertyStore(properties, file, "");
    }

    /** The child node of this name; it is written with the rest of the file. */
    public PropertyStore getChild(String name) {
        return new PropertyStore(properties, file, prefix + name + ".");
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(prefix + key, defaultValue);
    }

    /** The stored text turned into a value by parser, or null when the key is absent. */
    public <T> T get(String key, Function<String, T> parser) {
        String value = getProperty(key, null);
        return value == null ? null : parser.apply(value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getProperty(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /** A value that is not a number gives the default. */
    public int getInteger(String key, int defaultValue) {
        String value = getProperty(key, null);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public char getChar(String key, char defaultValue) {
        String value = getProperty(key, null);
        return value == null || value.isEmpty() ? defaultValue : value.charAt(0);
    }

    /** Stores the value's text (an enum's name); a null value removes the key. */
    public void setProperty(String key, Object value) {
        if (value == null) {
            remove(key);
        } else {
            properties.setProperty(prefix + key, value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value));
        }
    }

    public void remove(String key) {
        properties.remove(prefix + key);
    }

    /** Writes the whole file, every node of it; a failure is logged. */
    public void write() {
        synchronized (properties) {
            try {
                if (file.getParentFile() != null) {
                    Files.createDirectories(file.getParentFile().toPath());
                }
                try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                    properties.store(out, null);
                }
            } catch (IOException e) {
                Logger.error(e, "Could not write settings file {}", file);
            }
        }
    }
}
