package t3.utils.connman.store;

import java.util.List;
import java.util.function.Consumer;

import t3.utils.connman.ConnectionDefinition;

public interface ConnectionStoreView {

    /**
     * The stored definitions in store order (a copy).
     */
    List<ConnectionDefinition> getDefinitions();

    /**
     * Runs the change on the stored definitions, then saves them.
     */
    void updateIndex(Consumer<ConnectionIndex> change);
}
