/*
 * Export wizard page that picks a format from a choice list and, when the wizard offers more than
 * one scope, a scope from a combo. The format list is built once from the scope at construction,
 * while the combo writes straight into wizard.exportScope. The chosen format decides the next
 * page. Validation checks that the format can run: mongodump formats need a live connection and a
 * mongodump path, and a collection copy from a static export needs a connection manager.
 */
package app.utils.export;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import com.google.common.base.Strings;

import app.utils.MongoToolLocator;
import t3.utils.gui.ChoiceItem;
import t3.utils.gui.wizard.ExportWizardPageBase;

/**
 * The first export page: the format and, where there is a choice, which documents to export.
 */
class ExportFormatPage extends ExportWizardPageBase {
    final ExportWizard wizard;
    private Combo scopeCombo;

    ExportFormatPage(ExportWizard wizard) {
        super("Choose Export Format", wizard.getPageContext(), formatChoices(wizard.exportScope), 50, 8);
        this.wizard = wizard;
        // The default is BSON_FOLDER for databases, because that scope offers no JSON choice, and
        // JSON mongo shell otherwise.
        setValue(wizard.exportScope == ExportScope.DATABASES ? DataFormat.BSON_FOLDER : DataFormat.JSON_MONGO_SHELL);
    }

    /** A whole database can only be dumped: its scope offers the BSON formats alone. */
    private static List<ChoiceItem> formatChoices(ExportScope scope) {
        // For example, the DATABASES scope keeps only BSON_FOLDER and BSON_ARCHIVE, the only
        // listed formats with isBson set.
        List<ChoiceItem> choices = new ArrayList<>();
        choices.add(new ChoiceItem(DataFormat.JSON_MONGO_SHELL, "JSON - mongo shell", "JSON as the mongo shell writes it: ObjectId(...), ISODate(...), NumberLong(...)."));
        choices.add(new ChoiceItem(DataFormat.JSON_MONGOEXPORT, "JSON - mongoexport", "JSON as mongoexport writes it: one document a line, types as {\"$oid\": ...}, {\"$date\": ...}."));
        choices.add(new ChoiceItem(DataFormat.CSV, "CSV", "Comma separated values: the chosen fields as columns, a document a line."));
        choices.add(new ChoiceItem(DataFormat.SQL, "SQL", "A SQL script: CREATE TABLE and an INSERT per document, for the chosen database."));
        choices.add(new ChoiceItem(DataFormat.BSON_FOLDER, "BSON - mongodump folder", "mongodump's folder: a .bson and a .metadata.json file per collection."));
        choices.add(new ChoiceItem(DataFormat.BSON_ARCHIVE, "BSON - mongodump archive", "mongodump's archive: one file for all collections."));
        choices.add(new ChoiceItem(DataFormat.COLLECTION, "Another collection", "Copies the documents into a collection of this or another connection."));
        if (scope == ExportScope.DATABASES) choices.removeIf(c -> !((DataFormat) c.getValue()).isBson);
        return choices;
    }

    @Override
    protected void createContent(Composite parent) {
        super.createContent(parent);
        // With one scope or none there is nothing to choose, so no combo is built and scopeCombo
        // stays null.
        if (wizard.scopes.size() > 1) {
            Composite row = new Composite(parent, SWT.NONE);
            row.setLayout(new org.eclipse.swt.layout.GridLayout(2, false));
            new Label(row, SWT.NONE).setText("Export:");
            scopeCombo = new Combo(row, SWT.READ_ONLY);
            wizard.scopes.forEach(scope -> scopeCombo.add(scope.getLabel()));
            // Changing the scope here does not rebuild the format choices, which were fixed from
            // the scope the page started with.
            scopeCombo.select(wizard.scopes.indexOf(wizard.exportScope));
            scopeCombo.addListener(SWT.Selection, e -> wizard.exportScope = wizard.scopes.get(scopeCombo.getSelectionIndex()));
        }
    }

    DataFormat getFormat() {
        return (DataFormat) getValue();
    }

    void setFormat(DataFormat format) {
        setValue(format);
    }

    @Override
    public String getValidationError() {
        DataFormat format = getFormat();
        // A null format means nothing is chosen. After that the checks run in order and the first
        // failure is returned; an empty string means valid.
        if (format == null) return "Please choose a format";
        if (format.isBson) {
            // mongodump needs a live connection, so static exports and wizards without a
            // connection are refused before the tool path is checked.
            if (wizard.staticExport || wizard.connection == null) return "Only documents of a collection can be exported with mongodump";
            // Strings.isNullOrEmpty treats a missing path and an empty configured path alike as
            // absent.
            if (Strings.isNullOrEmpty(MongoToolLocator.getMongodumpPath())) {
                return "A 'mongodump' executable is required for this format. Set its path in Edit -> Preferences, or add it to the PATH.";
            }
        }
        if (format == DataFormat.COLLECTION && wizard.staticExport && wizard.connectionManager == null) {
            return "No connection to export to";
        }
        return "";
    }

    @Override
    public IWizardPage getNextPage() {
        // Requires a non-null format, because a switch on a null enum throws NullPointerException.
        // JSON_MONGO_SHELL, JSON_MONGOEXPORT and SQL_LIVE_TABLE all fall into default and lead to
        // the JSON options page.
        switch (getFormat()) {
            case CSV:
                return wizard.csvOptionsPage;
            case SQL:
                return wizard.sqlOptionsPage;
            case BSON_FOLDER:
            case BSON_ARCHIVE:
                return wizard.bsonOptionsPage;
            case COLLECTION:
                return wizard.targetCollectionPage;
            default:
                return wizard.jsonOptionsPage;
        }
    }

    /**
     * Nothing comes before this page; it starts the wizard.
     */
    @Override
    public IWizardPage getPreviousPage() {
        return null;
    }
}
