/*
 * Called by the CSV reader for each parsed document; it wraps the document in a QueueItem and
 * blocks while the iterator's queue is full.
 */
package t3.utils.transfer.source;

import t3.utils.document.Document;
import t3.utils.export.csv.CsvRecordConsumer;

class CsvRecordListener implements CsvRecordConsumer {
    final CsvRecordIterator owner;

    CsvRecordListener(CsvRecordIterator owner) { this.owner = owner; }

    @Override
    public void onRecord(Document doc) throws InterruptedException {
        this.owner.queue.put(QueueItem.recordOf(doc));
    }
}
