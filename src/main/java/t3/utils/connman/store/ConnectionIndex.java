package t3.utils.connman.store;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import t3.utils.connman.ConnectionDefinition;

/**
 * Id access to a store's list of definitions while it is being changed.
 */
public class ConnectionIndex {

    private final List definitions;

    public ConnectionIndex(List definitions) {
        this.definitions = definitions;
    }

    public ConnectionDefinition get(UUID id) {
        for (Object d : definitions) {
            if (Objects.equals(((ConnectionDefinition)d).getId(), id)) {
                return (ConnectionDefinition)d;
            }
        }
        return null;
    }

    /**
     * New definitions go first, like the most recent connection.
     */
    public void add(ConnectionDefinition definition) {
        definitions.add(0, definition);
    }

    public boolean remove(UUID id) {
        return definitions.removeIf(d -> Objects.equals(((ConnectionDefinition)d).getId(), id));
    }
}
