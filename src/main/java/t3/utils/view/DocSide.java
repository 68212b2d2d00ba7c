package t3.utils.view;

/**
 * One side of a two-pane compare: the source (left) or the target (right).
 */
public enum DocSide {
	SOURCE, TARGET
}
