package app.utils.export;

import app.utils.FormatUtils;
import t3.utils.editing.CellEditingSupport;

/**
 * Adds editing support for the name column in the table
 */
public class NameEditingSupport extends CellEditingSupport {

    final ExportTreeEditor editor;

    public NameEditingSupport(ExportTreeEditor editor) {
        super(editor.viewer);
        this.editor = editor;
    }

    /**
     * Saves the value typed into the cell
     */
    @Override
    protected void setValue(Object element, Object value) {
        // A blank or whitespace-only entry restores the name the node was created with, so a node
        // never ends up with an empty name.
        final var name = FormatUtils.asString(value).trim();
        var node = (ExportNode) element;
        if (!name.isEmpty()) {
            node.setName(name);
        } else {
            node.setName(node.getOriginalName());
        }
        // Listeners hear of every edit, including one that only restored the original name.
        editor.listeners.forEach(listener -> listener.nodeRenamed(node));
        editor.viewer.update(element, null);
    }

    /**
     * Sets the initial value of the cell editor.
     */
    @Override
    protected Object getValue(Object element) {
        return ((ExportNode) element).getName();
    }
}
