/*
 * Wraps an already open driver Cursor; its iterator reads from the cursor directly, and close
 * closes it and turns any failure into a TransferException.
 */
package t3.utils.transfer.source;

import com.mongodb.Cursor;

import org.pmw.tinylog.Logger;

import t3.utils.mongo.transfer.TransferException;

/**
 * An adapter which turns a {@link Cursor} into a source of documents that can be transferred.
 */
public final class CursorSource implements RecordSource {

    final Cursor cursor;

    public CursorSource(Cursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public RecordIterator createIterator() {
        return new CursorRecordIterator(this);
    }

    @Override
    public long size() {
        // -2 is also the value TransferTask holds before a size is known, so a cursor source
        // reports no known total.
        return -2;
    }

    @Override
    public void close() {
        try {
            Logger.debug("Closing export cursor");
            cursor.close();
        } catch(Exception e) {
            throw new TransferException("Couldn't properly close export cursor", e);
        }
    }

    @Override
    public String getDisplayString() {
        return "Cursor";
    }

}
