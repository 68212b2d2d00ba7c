package t3.utils.export.csv;

import t3.utils.document.Document;

/**
 * Receives the documents a {@link DocumentReaderFromCsv} makes of the CSV records, one at a time.
 */
public interface CsvRecordConsumer {
    void onRecord(Document doc) throws InterruptedException;
}
