/*
 * Exposes a list of documents held in memory as a record source for a transfer. Each
 * createIterator call walks the list from the start and turns each item into a pair of the model
 * document (or null) and its DBObject, counting the items it hands out. size and the display
 * string read the list's current length, and close has nothing to release.
 */
package t3.utils.transfer.documents.source;

import com.mongodb.DBObject;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import t3.utils.document.Document;
import t3.utils.transfer.source.RecordIterator;
import t3.utils.transfer.source.RecordSource;

/**
 * Documents already in memory (a static result or a selection) as a transfer source. The list
 * holds documents of the document model or raw DBObjects.
 */
public class ListSource implements RecordSource {
    /**
     * The constructor keeps the caller's list as given, so later changes to that list show in size
     * and in iterators created afterwards.
     */
    private final List<?> documents;

    public ListSource(List<?> documents) {
        this.documents = documents;
    }

    @Override
    public long size() {
        return documents.size();
    }

    @Override
    public RecordIterator createIterator() {
        Iterator<?> items = documents.iterator();
        return new RecordIterator() {
            private long count;

            @Override
            public boolean hasNextRecord() {
                return items.hasNext();
            }

            @Override
            public Pair nextRecord() {
                // Each item must be a Document or a DBObject, or the DBObject cast fails. next()
                // runs before the increment, so a call on an exhausted list throws without
                // changing count.
                Object item = items.next();
                count++;
                if (item instanceof Document) {
                    return new Pair<>(item, (DBObject) ((Document) item).getValue());
                }
                return new Pair<>(null, (DBObject) item);
            }

            @Override
            public long getProcessedCount() {
                return count;
            }
        };
    }

    @Override
    public void close() {
    }

    @Override
    public String getDisplayString() {
        return documents.size() + " document(s)";
    }
}
