package t3.utils.connman;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.NamedThread;

/**
 * The stored-connection list and connect tasks behind a connection manager window. Connects run
 * on the executor, which keeps the running ones so the progress dialog can cancel them.
 */
public abstract class ConnectionManagerBase implements ConnectionNodeSource {

    private final Set<Future<?>> running = ConcurrentHashMap.newKeySet();

    protected final ExecutorService executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
            new SynchronousQueue<>(), NamedThread.threadFactory("ConnectionManager::executor")) {
        @Override
        protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
            RunnableFuture<T> task = super.newTaskFor(callable);
            running.add(task);
            return task;
        }

        @Override
        protected void afterExecute(Runnable task, Throwable error) {
            running.remove(task);
        }
    };

    /**
     * The stored configs the licence lets the user see, in store order.
     */
    public List getConnections() {
        return filterVisibleConnections(new ArrayList<>(getStoreView().getDefinitions()));
    }

    public Object lookupConnectionById(UUID id) {
        for (Object c : getConnections()) {
            if (Objects.equals(((ConnectionDefinition)c).getId(), id)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Stores the definitions (first in the list) and shows them in the open window.
     */
    public void addConnections(ConnectionDefinition[] definitions) {
        getStoreView().updateIndex(idx -> {
            for (ConnectionDefinition d : definitions) {
                idx.add(d);
            }
        });
        if (getParentHost() != null && definitions.length > 0) {
            getParentHost().refresh(getConnections(), definitions[definitions.length - 1]);
        }
    }

    public boolean canCancel() {
        return running.stream().anyMatch(f -> !f.isDone());
    }

    public void cancelConnect() {
        for (Future<?> f : running) {
            f.cancel(true);
        }
    }

    /**
     * Opens the connection manager window over the active shell.
     *
     * @return the connection opened there, or null
     */
    public Object connect() {
        return openFallbackConnection(Display.getDefault().getActiveShell());
    }

    /**
     * Lets the user pick a connection in the manager window; blocks until it closes.
     */
    public Object openFallbackConnection(Shell parentShell) {
        attachShell(parentShell);
        try {
            ConnectionManagerWindow host = getParentHost();
            host.open();
            return host.getResult();
        } finally {
            detachShell();
        }
    }

    protected abstract List filterVisibleConnections(List connections);

    protected abstract void attachShell(Shell shell);

    protected abstract void detachShell();

    abstract Future submitDiscovery(ConnectionConfig connection, ProgressTracker progressTracker);

    abstract void openNewConnectionDialog();

    abstract boolean editConnection(UUID connectionId);

    abstract void duplicateConnection(UUID connectionId);

    abstract ConnectionConfig parseConnection(String uri);

    abstract List parseConnections(String text);

    abstract String formatConnectionUri(ConnectionConfig connection, boolean withPlaceholders, boolean withHidden,
            String pathDatabase);

    abstract String formatConnectionList(Collection connections, boolean withPlaceholders, boolean withHidden);
}
