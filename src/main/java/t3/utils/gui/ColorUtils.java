package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Shared colors, cached by value; callers must not dispose them.
 */
public final class ColorUtils {

    private static final Map<RGB, Color> colors = new HashMap<>();

    private ColorUtils() {
    }

    public static synchronized Color rgb(int red, int green, int blue) {
        return colors.computeIfAbsent(new RGB(red, green, blue), Color::new);
    }
}
