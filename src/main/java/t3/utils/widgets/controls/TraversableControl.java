package t3.utils.widgets.controls;

/**
 * A control that can move the focus on; the signature is SWT's Control.traverse(int), so a Control
 * subclass implements it as it stands.
 */
public interface TraversableControl {

    boolean traverse(int traversal);
}
