package t3.utils.m;

/**
 * Something that can be busy with a task; while it is, it takes no further commands.
 */
public interface Busyable {

	boolean isBusy();
}
