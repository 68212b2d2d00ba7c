package t3.utils.mongo.stats;

import java.util.Map;

import org.apache.commons.math3.util.Pair;

import app.utils.Trio;

/**
 * Reads the figures a transfer needs from a collStats result.
 */
public final class CollectionStatistics {

    private CollectionStatistics() {
    }

    /**
     * The (command, result) pair of a collStats run gives (document count, average document size,
     * index count). Null when there is no result or no document to average over.
     */
    public static Trio<Long, Integer, Integer> parse(Pair<?, ?> commandResult) {
        if (commandResult == null || !(commandResult.getSecond() instanceof Map)) return null;
        Map<?, ?> stats = (Map<?, ?>) commandResult.getSecond();
        Number count = (Number) stats.get("count");
        Number avgSize = (Number) stats.get("avgObjSize");
        Number indexes = (Number) stats.get("nindexes");
        if (count == null || avgSize == null || avgSize.intValue() <= 0) return null;
        return new Trio<>(count.longValue(), avgSize.intValue(), indexes == null ? 1 : indexes.intValue());
    }

    /**
     * Kilobytes a server delivers per time unit for a collection with this many indices: each
     * index costs a share of the reading (512 for the _id index alone).
     */
    public static int estimateThroughputKb(int indexCount) {
        return Math.max(64, 1024 / (1 + Math.max(0, indexCount)));
    }
}
