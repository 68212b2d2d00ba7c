/*
 * Combo over every constant of an enum, in declaration order, each shown by the given label
 * function.
 */
package t3.utils.gui;

import java.util.Arrays;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

/**
 * A combo over all constants of an enum.
 */
public class EnumComboSelector<E extends Enum<E>> extends ComboSelector<E> {

    public EnumComboSelector(Composite parent, Class<E> type, E initial, Function<E, String> labels) {
        super(parent, Arrays.asList(type.getEnumConstants()), initial, labels);
    }
}
