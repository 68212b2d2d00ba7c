/*
 * Read-only combo over a fixed list of values. Labels are added in the list's order, so the
 * combo's selection index is also the index into values. User selections notify every registered
 * listener with the selected value.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only combo over a fixed list of values, each shown by its label.
 */
public class ComboSelector<T> extends Composite {

    private final Combo combo;
    private final List<T> values;
    private final List<Consumer<T>> listeners = new ArrayList<>();

    public ComboSelector(Composite parent, List<T> values, T initial, Function<T, String> labels) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        // A copy of the caller's list, so later changes to that list cannot shift the index
        // mapping.
        this.values = new ArrayList<>(values);
        combo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        this.values.forEach(v -> combo.add(labels.apply(v)));
        setValue(initial);
        // Listeners are read when an event arrives, so those added later through onChange also
        // receive it.
        combo.addListener(SWT.Selection, e -> listeners.forEach(l -> l.accept(getValue())));
    }

    public T getValue() {
        int index = combo.getSelectionIndex();
        // The index is -1 when nothing is selected, for example when initial was not in the list;
        // that gives null.
        return index < 0 ? null : values.get(index);
    }

    /**
     * Selects the value without telling the listeners.
     */
    public void setValue(T value) {
        // indexOf uses equals and finds the first match, so with duplicate values the first one is
        // selected; a value not in the list gives -1.
        combo.select(values.indexOf(value));
    }

    public void onChange(Consumer<T> listener) {
        listeners.add(listener);
    }
}
