package t3.utils.jobs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import t3.utils.docsview.Closeable;
import t3.utils.tasks.TaskContext;

/**
 * The program's list of jobs. Jobs are created here and handed back with finishJob once their
 * creator is done setting them up; listeners hear of both.
 */
public class JobManager implements TaskContext {
    /** Flag of a job that the program started for the user (an export, an import ...). */
    public static final int USER_JOB = 0x20000;
    /** Flag of a preview job. */
    public static final int PREVIEW = 0x100000;

    private final List<Job> jobs = new CopyOnWriteArrayList<>();
    private final List<Consumer<Job>> listeners = new CopyOnWriteArrayList<>();

    public Job createJob(Closeable listener, Function<String, Void> statusHandler, Consumer<Throwable> errorHandler, String title, int flags, String... details) {
        Job job = new Job(listener, statusHandler, errorHandler, title, flags, Arrays.asList(details));
        jobs.add(job);
        listeners.forEach(l -> l.accept(job));
        return job;
    }

    /**
     * A job that never started is dropped from the list; a null job is ignored.
     */
    public void finishJob(Job job) {
        if (job == null) return;
        if (job.getState() == Job.State.CREATED && !job.isDone()) {
            jobs.remove(job);
        }
        listeners.forEach(l -> l.accept(job));
    }

    public void addListener(Consumer<Job> listener) {
        listeners.add(listener);
    }

    public List<Job> getJobs() {
        return new ArrayList<>(jobs);
    }
}
