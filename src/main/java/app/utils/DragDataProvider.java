package app.utils;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Drags the supplied items as text, one per line. A drag with nothing to carry does not start.
 */
public class DragDataProvider extends DragSourceAdapter {

    private final Supplier<List> items;

    public DragDataProvider(Supplier<List> items) {
        this.items = items;
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        event.doit = !items.get().isEmpty();
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
            event.data = ((List<?>) items.get()).stream().map(String::valueOf).collect(Collectors.joining("\n"));
        }
    }
}
