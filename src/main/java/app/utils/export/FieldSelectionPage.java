/*
 * Shows the fields of a schema document as a checkbox tree and returns the checked leaf fields for
 * export. The schema can arrive before or after the tree exists: setSchema (also reached through
 * accept, so a scan can deliver it) stores it and, once the viewer is built, queues showSchema on
 * the UI thread. showSchema fills the tree, expands it, checks everything and reports when no
 * fields were found. Checking or unchecking a node checks or unchecks its whole subtree, and
 * getSelectedFields walks the stored schema depth first to gather the checked fields without
 * children.
 */
package app.utils.export;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.document.DocumentChange;
import t3.utils.document.DocumentNode;
import t3.utils.document.Document;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.layout.LayoutDataBuilder;
import t3.utils.properties.PropertyStore;

/**
 * The fields to export, as a checkable tree of the schema; every field starts checked. It takes
 * the schema from a scan, which may call in from another thread.
 */
public class FieldSelectionPage extends BaseWizardPage implements Consumer<Document> {
    private CheckboxTreeViewer viewer;
    /**
     * Starts empty so the tree and the field walk work before any scan result arrives.
     */
    private Document schema = new Document();

    public FieldSelectionPage(PropertyStore settings) {
        super("Choose the fields to export", settings);
        setMessage("Scanning the fields of the documents...");
    }

    @Override
    protected void createContent(Composite parent) {
        viewer = new CheckboxTreeViewer(parent, SWT.BORDER | SWT.V_SCROLL);
        viewer.getTree().setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).hint(400, 300).create());
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return ((DocumentChange) input).getChildren().toArray();
            }

            @Override
            public Object[] getChildren(Object parent) {
                return ((DocumentChange) parent).getChildren().toArray();
            }

            @Override
            public Object getParent(Object element) {
                return ((DocumentChange) element).getParent();
            }

            @Override
            public boolean hasChildren(Object element) {
                // Only nodes of type DocumentNode can expand, and only when they have children.
                return element instanceof DocumentNode && !((DocumentChange) element).getChildren().isEmpty();
            }
        });
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                DocumentChange field = (DocumentChange) element;
                return field.getName() + "  (" + field.getFieldType() + ")";
            }
        });
        // Keeps a container and everything under it in one state when the user clicks it.
        viewer.addCheckStateListener((CheckStateChangedEvent e) -> viewer.setSubtreeChecked(e.getElement(), e.getChecked()));
        showSchema();
    }

    /** Shows the schema with every field checked. */
    public void setSchema(Document schema) {
        this.schema = schema;
        // Before createContent the schema is only stored, and createContent shows it; asyncExec
        // moves the update onto the UI thread, since the scan may call from another one.
        if (viewer != null && !viewer.getControl().isDisposed()) {
            viewer.getControl().getDisplay().asyncExec(this::showSchema);
        }
    }

    @Override
    public void accept(Document scanned) {
        setSchema(scanned);
    }

    private void showSchema() {
        // The queued update can run after the dialog closed, so a disposed tree is left alone.
        if (viewer.getControl().isDisposed()) return;
        viewer.setInput(schema);
        viewer.expandAll();
        for (DocumentChange field : schema.getChildren()) viewer.setSubtreeChecked(field, true);
        setMessage(schema.getChildren().isEmpty() ? "No fields found" : null);
    }

    /** The checked fields that hold values (not their containers), in schema order. */
    public Collection<DocumentChange> getSelectedFields() {
        List<DocumentChange> fields = new ArrayList<>();
        collect(schema, fields);
        return fields;
    }

    private void collect(DocumentChange node, List<DocumentChange> fields) {
        for (DocumentChange field : node.getChildren()) {
            if (field.getChildren().isEmpty()) {
                // Without a viewer every leaf counts, which matches the all-checked start.
                if (viewer == null || viewer.getChecked(field)) fields.add(field);
            } else {
                collect(field, fields);
            }
        }
    }

    @Override
    public String getValidationError() {
        // Returns an empty text when at least one leaf field is checked.
        return getSelectedFields().isEmpty() ? "Please select at least one field" : "";
    }
}
