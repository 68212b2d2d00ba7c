/*
 * Restores mongodump output into a MongoDB server. The constructor splits the arguments into
 * options and a source path, and hands every non-flag option to a MongoDump to build the
 * connection URI. run then restores an archive, a single file, one database folder or a whole dump
 * root. Each collection passes through prepare and insert, which keep the restored and failed
 * counts for the closing summary.
 */
package stubs.tools;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.InsertManyOptions;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.bson.BsonTimestamp;
import org.bson.Document;
import org.bson.RawBsonDocument;

/**
 * Stand-in for MongoDB's mongorestore (run through the mongorestore script beside it), for the
 * options the program passes: connection (--host, --port, --uri, --username, --password,
 * --authenticationDatabase), --db, --collection, --drop, --gzip, --archive=FILE, --noIndexRestore,
 * --noOptionsRestore, --stopOnError, --bypassDocumentValidation, --oplogReplay, --oplogLimit; the
 * other options the program offers are accepted and change nothing. --help lists the options.
 *
 * It reads mongodump's folder layout (a dump root with a folder per database, a database folder
 * with --db, or one COLL.bson file with --db and --collection; OUT/DB/COLL.bson and
 * COLL.metadata.json, both ending in .gz with --gzip; oplog.bson in the root) and the archive the
 * mongodump stand-in writes (its layout is described there); in an archive --db and --collection
 * pick what is restored.
 */
public final class MongoRestore {
    private static final String[] OPTIONS = { "--host", "--port", "--uri", "--username", "--password", "--authenticationDatabase",
            "--authenticationMechanism", "--ssl", "--db", "--collection", "--drop", "--gzip", "--archive", "--noIndexRestore",
            "--noOptionsRestore", "--keepIndexVersion", "--maintainInsertionOrder", "--stopOnError", "--bypassDocumentValidation",
            "--restoreDbUsersAndRoles", "--oplogReplay", "--oplogLimit" };
    private static final List<String> FLAGS = List.of("--ssl", "--drop", "--gzip", "--archive", "--noIndexRestore", "--noOptionsRestore",
            "--keepIndexVersion", "--maintainInsertionOrder", "--stopOnError", "--bypassDocumentValidation", "--restoreDbUsersAndRoles",
            "--oplogReplay", "--help");

    private final Map<String, String> options = new LinkedHashMap<>();
    private final MongoDump connectionOptions;
    private String path;
    private long restored;
    private long failed;

    public static void main(String[] args) {
        try {
            MongoRestore restore = new MongoRestore(args);
            if (restore.options.containsKey("--help")) {
                System.out.println("Usage: mongorestore <options> <directory or file to restore>\n\nOptions:");
                for (String option : OPTIONS) System.out.println("      " + option);
                return;
            }
            restore.run();
        } catch (Exception e) {
            System.err.println("Failed: " + e.getMessage());
            System.exit(1);
        }
    }

    MongoRestore(String[] args) {
        List<String> connection = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String[] nameValue = args[i].split("=", 2);
            if (!args[i].startsWith("-")) {
                path = args[i];
                continue;
            }
            boolean flag = nameValue.length == 1 && (FLAGS.contains(args[i]) || i + 1 >= args.length);
            String value = nameValue.length > 1 ? nameValue[1] : flag ? "" : args[++i];
            options.put(nameValue[0], value);
            if (!FLAGS.contains(nameValue[0])) connection.add(nameValue[0] + "=" + value);
        }
        connectionOptions = new MongoDump(connection.toArray(new String[0]));
    }

    /** The option's value, or the fallback when it is not given or empty. */
    private String option(String name, String fallback) {
        String value = options.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    void run() throws IOException {
        boolean gzip = options.containsKey("--gzip");
        String db = option("--db", null);
        String coll = option("--collection", null);
        try (MongoClient client = new MongoClient(connectionOptions.uri())) {
            if (options.containsKey("--archive")) {
                restoreArchive(client, Paths.get(option("--archive", path == null ? "archive" : path)), gzip, db, coll);
            } else {
                Path source = Paths.get(path == null ? "dump" : path);
                String suffix = ".bson" + (gzip ? ".gz" : "");
                if (Files.isRegularFile(source)) {
                    String name = source.getFileName().toString();
                    if (db == null) throw new IOException("--db is needed to restore a single file");
                    restoreFile(client.getDatabase(db), coll != null ? coll : name.substring(0, name.length() - suffix.length()), source, gzip);
                } else if (db != null) {
                    restoreDatabaseFolder(client.getDatabase(db), source, suffix, gzip, coll);
                } else {
                    for (File dir : sorted(source.toFile().listFiles(File::isDirectory))) {
                        restoreDatabaseFolder(client.getDatabase(dir.getName()), dir.toPath(), suffix, gzip, null);
                    }
                    if (options.containsKey("--oplogReplay")) replayOplog(client, source.resolve("oplog" + suffix), gzip);
                }
            }
        }
        System.err.println(restored + " document(s) restored successfully. " + failed + " document(s) failed to restore.");
        // Failures are checked only after every collection has been tried, so later collections
        // are still restored here. mongorestore with --stopOnError stops at the first failed write
        // instead.
        if (failed > 0 && options.containsKey("--stopOnError")) System.exit(1);
    }

    private static File[] sorted(File[] files) {
        if (files == null) return new File[0];
        java.util.Arrays.sort(files);
        return files;
    }

    private void restoreDatabaseFolder(MongoDatabase db, Path dir, String suffix, boolean gzip, String onlyColl) throws IOException {
        for (File file : sorted(dir.toFile().listFiles(f -> f.getName().endsWith(suffix)))) {
            String coll = file.getName().substring(0, file.getName().length() - suffix.length());
            if (onlyColl == null || onlyColl.equals(coll)) restoreFile(db, coll, file.toPath(), gzip);
        }
    }

    private void restoreFile(MongoDatabase db, String coll, Path bson, boolean gzip) throws IOException {
        String name = bson.getFileName().toString();
        Path metadata = bson.resolveSibling(name.substring(0, name.indexOf(".bson")) + ".metadata.json" + (gzip ? ".gz" : ""));
        prepare(db, coll, Files.exists(metadata) ? new String(readAll(open(metadata, gzip)), StandardCharsets.UTF_8) : null);
        List<RawBsonDocument> docs = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(open(bson, gzip))) {
            for (RawBsonDocument doc; (doc = readDocument(in)) != null;) docs.add(doc);
        }
        insert(db, coll, docs);
    }

    /** --drop, then the collection's options and indexes from its metadata JSON. */
    private void prepare(MongoDatabase db, String coll, String metadataJson) {
        if (options.containsKey("--drop")) db.getCollection(coll).drop();
        if (metadataJson == null) return;
        Document metadata = Document.parse(metadataJson);
        Document collOptions = metadata.get("options", Document.class);
        if (!options.containsKey("--noOptionsRestore") && collOptions != null && !collOptions.isEmpty()) {
            db.runCommand(new Document("create", coll).append("options", collOptions));
        }
        if (!options.containsKey("--noIndexRestore") && metadata.get("indexes") != null) {
            for (Object index : metadata.getList("indexes", Object.class)) {
                Document spec = new Document((Document) index);
                spec.remove("ns");
                spec.remove("v");
                if (!"_id_".equals(spec.get("name"))) db.runCommand(new Document("createIndexes", coll).append("indexes", List.of(spec)));
            }
        }
    }

    private void insert(MongoDatabase db, String coll, List<RawBsonDocument> docs) {
        long before = restored;
        if (!docs.isEmpty()) {
            MongoCollection<RawBsonDocument> target = db.getCollection(coll, RawBsonDocument.class);
            InsertManyOptions insertOptions = new InsertManyOptions().ordered(options.containsKey("--stopOnError"))
                    .bypassDocumentValidation(options.containsKey("--bypassDocumentValidation") ? true : null);
            try {
                target.insertMany(docs, insertOptions);
                restored += docs.size();
            } catch (MongoBulkWriteException e) {
                failed += e.getWriteErrors().size();
                restored += e.getWriteResult().getInsertedCount();
                System.err.println("error restoring " + db.getName() + "." + coll + ": " + e.getWriteErrors().get(0).getMessage());
            }
        }
        System.err.println("finished restoring " + db.getName() + "." + coll + " (" + (restored - before) + " documents)");
    }

    private void restoreArchive(MongoClient client, Path file, boolean gzip, String onlyDb, String onlyColl) throws IOException {
        try (DataInputStream in = new DataInputStream(open(file, gzip))) {
            if (readInt(in) != 0x8199e26d) throw new IOException("not a mongodump archive: " + file);
            readDocument(in);
            Map<String, String> metadata = new LinkedHashMap<>();
            for (RawBsonDocument header; (header = readDocument(in)) != null;) {
                metadata.put(header.getString("db").getValue() + "." + header.getString("collection").getValue(), header.getString("metadata").getValue());
            }
            for (RawBsonDocument header; (header = readDocument(in)) != null;) {
                String db = header.getString("db").getValue();
                String coll = header.getString("collection").getValue();
                List<RawBsonDocument> docs = new ArrayList<>();
                for (RawBsonDocument doc; (doc = readDocument(in)) != null;) docs.add(doc);
                if (header.getBoolean("EOF").getValue() || (onlyDb != null && !onlyDb.equals(db)) || (onlyColl != null && !onlyColl.equals(coll))) continue;
                prepare(client.getDatabase(db), coll, metadata.get(db + "." + coll));
                insert(client.getDatabase(db), coll, docs);
            }
        }
    }

    /** Applies the oplog's inserts, updates and deletes older than --oplogLimit (seconds[:ordinal]). */
    private void replayOplog(MongoClient client, Path oplog, boolean gzip) throws IOException {
        if (!Files.exists(oplog)) return;
        String[] limit = option("--oplogLimit", String.valueOf(Integer.MAX_VALUE)).split(":");
        BsonTimestamp until = new BsonTimestamp(Integer.parseInt(limit[0]), limit.length > 1 ? Integer.parseInt(limit[1]) : 0);
        try (DataInputStream in = new DataInputStream(open(oplog, gzip))) {
            for (RawBsonDocument entry; (entry = readDocument(in)) != null;) {
                if (entry.getTimestamp("ts").compareTo(until) >= 0) break;
                String[] ns = entry.getString("ns").getValue().split("\\.", 2);
                MongoCollection<Document> coll = client.getDatabase(ns[0]).getCollection(ns[1]);
                Document o = Document.parse(entry.getDocument("o").toJson());
                // Only insert, update and delete entries are applied here, and any other op code,
                // such as c for commands or n for no-ops, is skipped. mongorestore's oplog replay
                // applies command entries too.
                switch (entry.getString("op").getValue()) {
                    case "i": coll.insertOne(o); break;
                    case "u": coll.updateOne(Document.parse(entry.getDocument("o2").toJson()), o); break;
                    case "d": coll.deleteOne(o); break;
                    default: break;
                }
            }
        }
    }

    private static InputStream open(Path file, boolean gzip) throws IOException {
        InputStream in = new BufferedInputStream(Files.newInputStream(file));
        return gzip ? new GZIPInputStream(in) : in;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static int readInt(DataInputStream in) throws IOException {
        return Integer.reverseBytes(in.readInt());
    }

    /** The next BSON document, or null at the end of the input or at an int32 -1 terminator. */
    private static RawBsonDocument readDocument(DataInputStream in) throws IOException {
        int length;
        try {
            length = readInt(in);
        } catch (EOFException e) {
            return null;
        }
        if (length == -1) return null;
        byte[] bytes = new byte[length];
        bytes[0] = (byte) length;
        bytes[1] = (byte) (length >> 8);
        bytes[2] = (byte) (length >> 16);
        bytes[3] = (byte) (length >> 24);
        in.readFully(bytes, 4, length - 4);
        return new RawBsonDocument(bytes);
    }
}
