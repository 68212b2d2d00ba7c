package t3.tools;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Strings;

import app.utils.MongoToolLocator;
import app.utils.export.FileImportSource;
import app.utils.export.BsonImportUnit;
import t3.utils.connman.MongoConnection;
import t3.utils.docsview.BackgroundTask;
import t3.utils.docsview.BsonExportTask;
import t3.utils.docsview.ToolTask;
import t3.utils.jobs.Job;

/**
 * A mongorestore executable: which options it supports (read once from its --help) and the run of
 * one restore unit, whose output lines become the job's status.
 */
public class MongoRestoreTool {
    private final String executable;
    private String help;

    public MongoRestoreTool(String executable) {
        this.executable = executable;
    }

    /** The mongorestore the preferences or the PATH name, or null when there is none. */
    public static MongoRestoreTool locate() {
        String path = MongoToolLocator.getMongorestorePath();
        return Strings.isNullOrEmpty(path) ? null : new MongoRestoreTool(path);
    }

    public String getExecutable() {
        return executable;
    }

    /** Whether the executable supports the option, as its --help lists it. */
    public synchronized boolean supportsOption(String option) {
        if (help == null) {
            try {
                Process process = new ProcessBuilder(executable, "--help").redirectErrorStream(true).start();
                help = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                process.waitFor();
            } catch (IOException e) {
                help = "";
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return help.matches("(?s).*\\s" + option.replace("-", "\\-") + "\\b.*");
    }

    /** mongorestore, the connection's arguments, the unit's options and, unless it reads an archive, its dump path. */
    public List<String> buildCommand(MongoConnection connection, BsonImportUnit unit) {
        List<String> command = new ArrayList<>();
        command.add(executable);
        command.addAll(BsonExportTask.connectionArguments(connection));
        unit.getOptions().forEach(option -> command.add(option.toString()));
        if (!unit.isArchive() && unit.getSource() instanceof FileImportSource) {
            command.add(((FileImportSource) unit.getSource()).getPath().toString());
        }
        return command;
    }

    /** A task that runs the unit's restore for the job; a non-zero exit fails the job. */
    public BackgroundTask createTask(MongoConnection connection, BsonImportUnit unit, Job job) {
        List<String> command = buildCommand(connection, unit);
        return new ToolTask("mongorestore", "finished restoring", job) {
            @Override
            protected List<String> command() {
                return command;
            }
        };
    }
}
