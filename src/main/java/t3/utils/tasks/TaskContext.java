package t3.utils.tasks;

/**
 * Where the program's background tasks run and report to (the job manager).
 */
public interface TaskContext {
}
