package t3.utils.connman;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Per-connection display state kept with a stored config: the colours given to its databases.
 * Working copies of a config share this object, so colours set on an open connection are stored.
 */
public class ConnectionSettings {

    private final Map<String, String> colors = new LinkedHashMap<>();

    public synchronized void setColor(Color color, String key) {
        if (color == null) {
            colors.remove(key);
        } else {
            RGB rgb = color.getRGB();
            colors.put(key, rgb.red + "," + rgb.green + "," + rgb.blue);
        }
    }

    public synchronized Color getColor(String key) {
        String rgb = colors.get(key);
        if (rgb == null) {
            return null;
        }
        String[] parts = rgb.split(",");
        return new Color(new RGB(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
    }

    /**
     * Forgets all database colours (after the connection's own colour changed).
     */
    public synchronized void reset() {
        colors.clear();
    }
}
