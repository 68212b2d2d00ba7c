package t3.utils.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import app.utils.NamedThread;
import t3.utils.connman.MongoConnection;
import t3.utils.document.Document;
import t3.utils.mongo.DocumentConverter;

/**
 * Finds the fields of a collection on a background thread: the given sample documents plus up to
 * sampleSize documents of the collection go through the SchemaAnalyzer, and the schema goes to the
 * callback. One scan runs at a time.
 */
public class SchemaScanner {
    private volatile boolean done = true;

    public boolean isDone() {
        return done;
    }

    public void scan(MongoConnection connection, String database, String collection, boolean intoArrays, Consumer<Document> callback,
            Collection<Document> sampleDocs, int sampleSize) {
        done = false;
        new NamedThread(() -> {
            try {
                List<Document> documents = new ArrayList<>();
                if (sampleDocs != null) documents.addAll(sampleDocs);
                if (database != null && collection != null) {
                    for (DBObject dbo : connection.getClient().getDatabase(database).getCollection(collection, BasicDBObject.class)
                            .find().limit(sampleSize)) {
                        documents.add(DocumentConverter.toDocument(dbo, ""));
                    }
                }
                callback.accept(SchemaAnalyzer.analyze(documents, intoArrays));
            } catch (RuntimeException e) {
                Logger.warn(e, "Schema scan of {}.{} failed", database, collection);
                callback.accept(SchemaAnalyzer.analyze(sampleDocs == null ? new ArrayList<>() : sampleDocs, intoArrays));
            } finally {
                done = true;
            }
        }, "SchemaScanner").start();
    }
}
