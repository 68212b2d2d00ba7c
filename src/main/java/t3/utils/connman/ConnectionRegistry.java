package t3.utils.connman;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The settings of the stored connections, registered when the connection manager starts.
 */
public final class ConnectionRegistry {

    private static final List<Object> SETTINGS = new CopyOnWriteArrayList<>();

    private ConnectionRegistry() {
    }

    public static void register(List settings) {
        SETTINGS.clear();
        SETTINGS.addAll(settings);
    }
}
