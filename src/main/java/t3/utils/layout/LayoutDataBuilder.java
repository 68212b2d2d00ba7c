/*
 * Each builder wraps one GridDataFactory. A static entry point picks the starting settings, fill
 * or SWT defaults. Each setter forwards to the factory and returns this so calls chain, and create
 * turns whatever has been set into a GridData. Setters change the factory in place, so a builder
 * used again after create keeps every earlier setting.
 */
package t3.utils.layout;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.layout.GridData;

/**
 * Fluent builder for {@link GridData}, backed by JFace's GridDataFactory.
 */
public class LayoutDataBuilder {

    /**
     * Owned by this builder alone and changed by every setter.
     */
    private final GridDataFactory factory;

    private LayoutDataBuilder(GridDataFactory factory) {
        this.factory = factory;
    }

    /** Fills its cell in both directions, no grabbing. */
    public static LayoutDataBuilder fillDefaults() {
        return new LayoutDataBuilder(GridDataFactory.fillDefaults());
    }

    /**
     * fill, data and builder are aliases of fillDefaults and start from identical settings.
     */
    public static LayoutDataBuilder fill() {
        return fillDefaults();
    }

    public static LayoutDataBuilder data() {
        return fillDefaults();
    }

    public static LayoutDataBuilder builder() {
        return fillDefaults();
    }

    /** What a new GridData() holds: top-left, natural size. */
    public static LayoutDataBuilder swtDefaults() {
        return new LayoutDataBuilder(GridDataFactory.swtDefaults());
    }

    /**
     * Alias of swtDefaults.
     */
    public static LayoutDataBuilder defaults() {
        return swtDefaults();
    }

    /**
     * The flags say whether the cell takes extra horizontal and vertical space when the parent is
     * larger than needed.
     */
    public LayoutDataBuilder grab(boolean horizontal, boolean vertical) {
        factory.grab(horizontal, vertical);
        return this;
    }

    public LayoutDataBuilder align(int horizontal, int vertical) {
        factory.align(horizontal, vertical);
        return this;
    }

    /**
     * Sets the number of grid columns and rows the control covers.
     */
    public LayoutDataBuilder span(int columns, int rows) {
        factory.span(columns, rows);
        return this;
    }

    /**
     * Preferred width and height passed to the GridData.
     */
    public LayoutDataBuilder hint(int width, int height) {
        factory.hint(width, height);
        return this;
    }

    /**
     * Builds a GridData from the settings made so far. The builder can be called again for more.
     */
    public GridData create() {
        return factory.create();
    }
}
