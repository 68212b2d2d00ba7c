/*
 * Builds a mongodump command line and hands it to ToolTask to run for the job. The connection's
 * arguments come first (hosts, credentials, SSL), then each export option in its order, then a
 * --queryFile when a query is given. That file is created while the command is built and deleted
 * again by cleanUp.
 */
package t3.utils.docsview;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import com.google.common.base.Strings;
import com.mongodb.ServerAddress;

import app.utils.CommandOption;
import t3.utils.connman.AuthMode;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.ConnectionConfig;
import t3.utils.export.formatoptions.BsonOptions;
import t3.utils.jobs.Job;

/**
 * Runs mongodump with the connection's arguments, the export's options and, for a query, a
 * temporary --queryFile. Its output lines are the job's status; a non-zero exit fails the job.
 */
public class BsonExportTask extends ToolTask {
    private final String tool;
    private final MongoConnection connection;
    private final BsonOptions options;
    private final String query;
    private Path queryFile;

    public BsonExportTask(String tool, MongoConnection connection, BsonOptions options, String query, Job job) {
        super("mongodump", "done dumping", job);
        this.tool = tool;
        this.connection = connection;
        this.options = options;
        this.query = query;
    }

    /** --host (the addresses the client uses, so an SSH tunnel is taken too) and the credentials. */
    public static List<String> connectionArguments(MongoConnection connection) {
        ConnectionConfig config = connection.getSettings();
        List<String> args = new ArrayList<>();
        // The client's addresses joined by commas; a replica set name goes before them, as in
        // "--host=rs0/a:27017,b:27017".
        String hosts = connection.getClient().getAllAddress().stream().map(ServerAddress::toString).collect(Collectors.joining(","));
        args.add("--host=" + (config.getReplicaSetName().isEmpty() ? "" : config.getReplicaSetName() + "/") + hosts);
        // Credentials are added only when the auth mode is not NONE and a user name is set, and
        // the password only when the config has one.
        if (config.getAuthMode() != AuthMode.NONE && !config.getUserName().isEmpty()) {
            args.add("--username=" + config.getUserName());
            if (config.hasPassword()) args.add("--password=" + new String(config.getPasswordField().get()));
            // LDAP logs in against $external with PLAIN; every other mode uses the config's
            // database, or an empty value when that is null.
            if (config.getAuthMode() == AuthMode.LDAP) {
                args.add("--authenticationDatabase=$external");
                args.add("--authenticationMechanism=PLAIN");
            } else {
                args.add("--authenticationDatabase=" + Strings.nullToEmpty(config.getDatabase()));
            }
        }
        if (config.isSslEnabled()) args.add("--ssl");
        return args;
    }

    @Override
    protected List<String> command() throws IOException {
        List<String> command = new ArrayList<>();
        command.add(tool);
        command.addAll(connectionArguments(connection));
        // Each option's toString becomes one argument.
        for (Object option : options.getOptions()) command.add(option.toString());
        if (!Strings.isNullOrEmpty(query)) {
            // The path is kept in the field so cleanUp can delete the file after the run.
            queryFile = Files.createTempFile("query", ".json");
            Files.write(queryFile, query.getBytes(StandardCharsets.UTF_8));
            command.add(new CommandOption("--queryFile", queryFile.toString()).toString());
        }
        return command;
    }

    @Override
    protected void cleanUp() {
        // Without a query there is no file to delete; a failed delete is only logged.
        if (queryFile != null) {
            try {
                Files.deleteIfExists(queryFile);
            } catch (IOException e) {
                Logger.warn(e);
            }
        }
    }
}
