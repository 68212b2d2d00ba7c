package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

import t3.utils.gui.ImageLoader;

/**
 * Static helpers for SWT widgets.
 */
public final class WidgetUtils {

    private WidgetUtils() {
    }

    /**
     * True for a non-null object that is not a disposed widget.
     */
    public static boolean isUsable(Object control) {
        return control != null && !(control instanceof Widget && ((Widget) control).isDisposed());
    }

    /**
     * False for null, since there is nothing disposed.
     */
    public static boolean isDisposed(Widget widget) {
        return widget != null && widget.isDisposed();
    }

    public static boolean isNullOrDisposed(Widget widget) {
        return widget == null || widget.isDisposed();
    }

    /**
     * Adds a help icon that shows the hint as its tooltip. It takes one cell of a grid layout.
     */
    public static Label addHintLabel(Composite parent, String hint) {
        Label label = new Label(parent, SWT.NONE);
        label.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/help.png"));
        label.setToolTipText(hint);
        return label;
    }
}
