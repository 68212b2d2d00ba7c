/*
 * Writes transferred documents into one collection through bulk writes of up to 500 models. open()
 * must run first, since it fetches the collection that write() and flush() use, and optionally
 * empties it; prepare() and copyIndices() copy the source collection's creation options and
 * secondary indices. write() turns each DBObject into an insert, replace-upsert or $set-upsert
 * according to the insertion mode and flushes at 500 queued models. flush() sends the batch,
 * tolerating duplicate-key errors except in ABORT_ON_DUPLICATE mode and counting them for
 * getWarning(), then reports the batch's bytes to the progress listener.
 */
package t3.utils.mongo.transfer.target;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;
import com.mongodb.MongoBulkWriteException;
import com.mongodb.MongoClient;
import com.mongodb.bulk.BulkWriteError;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.BulkWriteOptions;
import com.mongodb.client.model.InsertOneModel;
import com.mongodb.client.model.ReplaceOneModel;
import com.mongodb.client.model.ReplaceOptions;
import com.mongodb.client.model.UpdateOneModel;
import com.mongodb.client.model.UpdateOptions;
import com.mongodb.client.model.WriteModel;

import java.util.ArrayList;
import java.util.List;

import org.bson.BasicBSONEncoder;
import org.bson.Document;

import app.utils.export.InsertionMode;
import t3.utils.connman.MongoConnection;
import t3.utils.mongo.transfer.TransferException;

/**
 * Writes the transferred documents into a collection in batches, handling documents whose _id
 * already exists as the insertion mode says. With clear set, open() empties the collection first.
 */
public class CollectionTarget implements DocumentWriter {
    private static final int BATCH_SIZE = 500;

    private final MongoConnection connection;
    private final String database;
    private final String collection;
    private final InsertionMode mode;
    private final boolean clear;
    private final List<WriteModel<DBObject>> batch = new ArrayList<>();
    private final BasicBSONEncoder encoder = new BasicBSONEncoder();
    private MongoCollection<DBObject> target;
    /**
     * Sum of the BSON-encoded sizes of the queued documents, reported and reset to zero by a
     * successful flush.
     */
    private int batchBytes;
    /**
     * Duplicate-key errors tolerated over all flushes of this writer.
     */
    private long skipped;

    public CollectionTarget(MongoConnection connection, String database, String collection, InsertionMode mode) {
        this(connection, database, collection, mode, false);
    }

    public CollectionTarget(MongoConnection connection, String database, String collection, InsertionMode mode, boolean clear) {
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        this.mode = mode != null ? mode : InsertionMode.OVERWRITE_EXISTING;
        this.clear = clear;
    }

    private MongoDatabase getDatabase() {
        return connection.getClient().getDatabase(database);
    }

    @Override
    public void open() {
        // Typed as DBObject so the write models can carry the incoming DBObjects unchanged.
        target = getDatabase().getCollection(collection, DBObject.class);
        if (clear) {
            target.deleteMany(new BasicDBObject());
        }
    }

    public void dropCollection() {
        getDatabase().getCollection(collection).drop();
    }

    /**
     * Creates the target collection with the source's options (capped, size ...) when it does not
     * exist yet.
     */
    public void prepare(MongoClient sourceClient, String sourceDb, String sourceColl) {
        // An existing target keeps its own options; create is only run for a missing collection.
        for (String name : getDatabase().listCollectionNames()) {
            if (name.equals(collection)) return;
        }
        // When the source collection is not listed, options stay null and a plain create runs.
        Document info = sourceClient.getDatabase(sourceDb).listCollections().filter(new Document("name", sourceColl)).first();
        Document options = info != null ? info.get("options", Document.class) : null;
        Document command = new Document("create", collection);
        if (options != null) command.putAll(options);
        getDatabase().runCommand(command);
    }

    /**
     * Creates the source's indices, but _id's, on the target collection.
     */
    public void copyIndices(MongoClient sourceClient, String sourceDb, String sourceColl) {
        List<Document> indices = new ArrayList<>();
        for (Document index : sourceClient.getDatabase(sourceDb).getCollection(sourceColl).listIndexes()) {
            // The _id_ index is not copied; it is left out of the createIndexes list.
            if ("_id_".equals(index.getString("name"))) continue;
            // ns and v are dropped from each listed index before it goes into the createIndexes
            // command.
            index.remove("ns");
            index.remove("v");
            indices.add(index);
        }
        if (!indices.isEmpty()) {
            getDatabase().runCommand(new Document("createIndexes", collection).append("indexes", indices));
        }
    }

    @Override
    public void write(t3.utils.document.Document document, DBObject dbObject, ProgressListener progress) {
        Object id = dbObject.get("_id");
        // A document without _id has nothing to match, so it is inserted; in SKIP and ABORT modes
        // an existing _id surfaces as error 11000 in flush().
        if (id == null || mode == InsertionMode.SKIP_EXISTING || mode == InsertionMode.ABORT_ON_DUPLICATE) {
            batch.add(new InsertOneModel<>(dbObject));
        } else if (mode == InsertionMode.OVERWRITE_EXISTING) {
            batch.add(new ReplaceOneModel<>(new BasicDBObject("_id", id), dbObject, new ReplaceOptions().upsert(true)));
        } else {
            // Remaining modes merge: $set keeps target fields the document lacks. Example: target
            // {_id:1,a:1,b:2} and document {_id:1,a:5} give {_id:1,a:5,b:2}.
            BasicDBObject fields = new BasicDBObject(dbObject.toMap());
            fields.remove("_id");
            batch.add(new UpdateOneModel<>(new BasicDBObject("_id", id), new BasicDBObject("$set", fields), new UpdateOptions().upsert(true)));
        }
        batchBytes += encoder.encode(dbObject).length;
        if (batch.size() >= BATCH_SIZE) {
            flush(progress);
        }
    }

    @Override
    public void flush(ProgressListener progress) {
        if (batch.isEmpty()) return;
        try {
            // Ordered only when aborting, so the server stops at the first error; unordered lets
            // the rest of the batch go in past duplicates.
            target.bulkWrite(batch, new BulkWriteOptions().ordered(mode == InsertionMode.ABORT_ON_DUPLICATE));
        } catch (MongoBulkWriteException e) {
            for (BulkWriteError error : e.getWriteErrors()) {
                // Code 11000 is MongoDB's duplicate-key error; any other error, or any error in
                // abort mode, ends the transfer.
                if (error.getCode() != 11000 || mode == InsertionMode.ABORT_ON_DUPLICATE) {
                    throw new TransferException(error.getMessage(), e);
                }
                skipped++;
            }
        } finally {
            // Runs even when an error is thrown, so no later flush resends these models;
            // batchBytes is then neither reported nor reset.
            batch.clear();
        }
        progress.addBytes(batchBytes);
        batchBytes = 0;
    }

    @Override
    public void close() {
        // Unflushed models are discarded without writing, so flush() must come before close().
        batch.clear();
    }

    @Override
    public String getWarning() {
        // Example: with 3 skipped the text starts "3 document(s) skipped".
        return skipped == 0 ? null : skipped + " document(s) skipped because their _id already exists in " + database + "." + collection;
    }
}
