package t3.utils.gui;

/**
 * An item whose input is checked: getText gives the outcome of the check, blank when the input
 * is valid and the message otherwise.
 */
public interface CheckedNode {

    String getText();
}
