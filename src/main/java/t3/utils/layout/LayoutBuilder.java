package t3.utils.layout;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.layout.GridLayout;

/**
 * Fluent builder for a {@link GridLayout}, backed by JFace's GridLayoutFactory.
 * Every factory method starts a fresh builder, so builders can be kept as templates.
 */
public class LayoutBuilder {

    private final GridLayoutFactory factory;

    private LayoutBuilder(GridLayoutFactory factory) {
        this.factory = factory;
    }

    /** SWT default margins and spacing, one column. */
    public static LayoutBuilder grid() {
        return new LayoutBuilder(GridLayoutFactory.swtDefaults());
    }

    public static LayoutBuilder swtDefaults() {
        return grid();
    }

    public static LayoutBuilder defaults() {
        return grid();
    }

    public static LayoutBuilder builder() {
        return grid();
    }

    /** No margins, SWT default spacing. */
    public static LayoutBuilder fillDefaults() {
        return new LayoutBuilder(GridLayoutFactory.fillDefaults());
    }

    public LayoutBuilder columns(int count) {
        factory.numColumns(count);
        return this;
    }

    public LayoutBuilder numColumns(int count) {
        return columns(count);
    }

    public LayoutBuilder margins(int width, int height) {
        factory.margins(width, height);
        return this;
    }

    public LayoutBuilder margins(int left, int right, int top, int bottom) {
        factory.extendedMargins(left, right, top, bottom);
        return this;
    }

    public LayoutBuilder spacing(int horizontal, int vertical) {
        factory.spacing(horizontal, vertical);
        return this;
    }

    public LayoutBuilder equalWidth(boolean equal) {
        factory.equalWidth(equal);
        return this;
    }

    public GridLayout create() {
        return factory.create();
    }
}
