/*
 * Reads one document ahead from JsonSource: nextDocument holds a document that was parsed but not
 * yet returned, and null there means it must be parsed on demand.
 */
package t3.utils.transfer.source;

import com.mongodb.BasicDBObject;

import org.apache.commons.math3.util.Pair;

import t3.utils.document.Document;
import t3.utils.mongo.DocumentConverter;

class JsonRecordIterator implements RecordIterator {
    final JsonSource owner;
    BasicDBObject nextDocument;

    JsonRecordIterator(JsonSource owner) {
        this.owner = owner;
        nextDocument = null;
    }

    @Override
    public boolean hasNextRecord() {
        // Parsing only when nothing is held lets hasNextRecord be called repeatedly without
        // skipping documents.
        if(nextDocument == null)
            nextDocument = readNextDocument();

        return nextDocument != null;
    }

    @Override
    public Pair nextRecord() {
        if(!hasNextRecord())
            throw new IllegalStateException();

        BasicDBObject dbo = nextDocument;
        nextDocument = readNextDocument();

        Document doc = DocumentConverter.toDocument(dbo, "");

        return new Pair(doc, dbo);
    }

    private BasicDBObject readNextDocument() {
        Pair nextPair;

        do {
            // Keeps parsing while a non-null object comes back flagged as not read; it stops on a
            // read object or on null, which marks the end of input.
            nextPair = this.owner.parseNextDocument();
        } while (nextPair.getFirst() != null && !(boolean)nextPair.getSecond());

        return (BasicDBObject)nextPair.getFirst();
    }

    @Override
    public long getProcessedCount() {
        // Progress is the source's character position.
        return owner.position;
    }
}
