package t3.utils.widgets.controls;

/**
 * A control that can switch between showing and editing its content.
 */
public interface EditingControl {

    void setEditing(boolean editing);
}
