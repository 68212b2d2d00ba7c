/*
 * Launches the tool as a child process with stderr merged into stdout, and reads its output line
 * by line until the stream ends. Each line becomes the job's status, and lines holding the done
 * marker raise the progress count. Once the output ends, the exit code decides whether the job
 * fails or completes. A start or read error fails the job, and an interrupt aborts it. The
 * finished flag is set and cleanUp runs last on every path.
 */
package t3.utils.docsview;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import t3.utils.jobs.Job;

/**
 * Runs one of MongoDB's command-line tools for a job: its output lines are the job's status, each
 * line holding the done marker counts one collection, and a non-zero exit fails the job.
 */
public abstract class ToolTask implements BackgroundTask {
    private final String name;
    private final String doneMarker;
    private final Job job;
    /**
     * These fields are volatile because cancel() and the progress getters may run on other
     * threads.
     */
    private volatile Process process;
    private volatile boolean started;
    private volatile boolean finished;
    private volatile long done;

    protected ToolTask(String name, String doneMarker, Job job) {
        this.name = name;
        this.doneMarker = doneMarker;
        this.job = job;
    }

    /** The tool and its arguments. */
    protected abstract List<String> command() throws IOException;

    /** Runs after the tool, however it ended. */
    protected void cleanUp() {
    }

    @Override
    public void run() {
        started = true;
        try {
            List<String> command = command();
            job.setStatus("Running " + name + "...");
            // With stderr merged, a single stream carries all output, so reading only stdout
            // cannot leave an error pipe full.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder output = new StringBuilder();
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null;) {
                    output.append(line).append('\n');
                    // Counts lines, not markers: a line holding the marker twice still adds one.
                    if (line.contains(doneMarker)) done++;
                    job.setStatus(line.trim());
                }
            }
            int exit = process.waitFor();
            if (exit != 0) {
                // The captured output goes into the error, so the failure shows what the tool
                // printed.
                job.fail(name + " failed", new IOException(name + " exited with " + exit + ":\n" + output));
            } else {
                job.complete(name + " finished: " + done + " collection(s)");
            }
        } catch (IOException e) {
            job.fail("Cannot run " + name, e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag after catching the interrupt.
            Thread.currentThread().interrupt();
            job.abort();
        } finally {
            finished = true;
            cleanUp();
        }
    }

    @Override
    public boolean hasStarted() { return started; }

    @Override
    public boolean isFinished() { return finished; }

    @Override
    public void cancel() {
        // Read once into a local. Before the process starts it is null, so an early cancel does
        // nothing.
        Process p = process;
        if (p != null) p.destroy();
    }

    @Override
    public long getTotalCount() { return -2; }

    @Override
    public long getProgressCount() { return done; }
}
