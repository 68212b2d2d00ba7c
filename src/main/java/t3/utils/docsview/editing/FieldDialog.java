/*
 * A JFace dialog that edits a mutable Field holder in place. The caller fills in the name, type
 * and text, leaving null any part it does not want asked, and DIALOG opens the dialog and reports
 * whether OK was pressed. createDialogArea builds one labeled control per non-null part, and
 * okPressed copies each built control back into the same Field, so the caller reads the answer
 * from the object it passed in.
 */
package t3.utils.docsview.editing;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.document.FieldType;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;

/**
 * Asks for a field's name, type and value; each is shown only when it is asked for (non-null).
 */
public class FieldDialog extends Dialog {

	/** The question and, after OK, the answer. */
	public static class Field {
		public String name;
		public FieldType type;
		public String text;

		public Field(String name, FieldType type, String text) {
			this.name = name;
			this.type = type;
			this.text = text;
		}
	}

	/** Fills in the field; false when the user cancels. */
	public interface Prompt {
		boolean ask(Shell shell, String title, Field field);
	}

	/**
	 * Returns false on Cancel or close, and okPressed then never runs, so the Field keeps the
	 * values it was passed.
	 */
	public static final Prompt DIALOG = (shell, title, field) -> new FieldDialog(shell, title, field).open() == OK;

	private final String title;
	private final Field field;
	private Text nameText, valueText;
	private Combo typeCombo;

	FieldDialog(Shell shell, String title, Field field) {
		super(shell);
		this.title = title;
		this.field = field;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(LayoutBuilder.grid().columns(2).create());
		if (field.name != null) {
			nameText = text(area, "Name:", field.name, SWT.SINGLE);
		}
		if (field.type != null) {
			new Label(area, SWT.NONE).setText("Type:");
			typeCombo = new Combo(area, SWT.READ_ONLY);
			for (FieldType type : FieldType.values()) {
				typeCombo.add(type.name());
			}
			// Selecting by ordinal works because the combo is filled in values() order, the same
			// order okPressed reads back by selection index.
			typeCombo.select(field.type.ordinal());
		}
		if (field.text != null) {
			valueText = text(area, "Value:", field.text, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		}
		return area;
	}

	private static Text text(Composite area, String label, String value, int style) {
		new Label(area, SWT.NONE).setText(label);
		Text text = new Text(area, SWT.BORDER | style);
		text.setText(value);
		// Every box is hinted 360 pixels wide; multi-line value boxes also get an 80-pixel height
		// hint, while single-line ones keep their natural height.
		text.setLayoutData(LayoutDataBuilder.fill().grab(true, true).hint(360, (style & SWT.MULTI) != 0 ? 80 : SWT.DEFAULT).create());
		return text;
	}

	@Override
	protected void okPressed() {
		if (nameText != null) {
			// The name is trimmed, but the value is kept exactly as typed.
			field.name = nameText.getText().trim();
		}
		if (typeCombo != null) {
			field.type = FieldType.values()[typeCombo.getSelectionIndex()];
		}
		if (valueText != null) {
			field.text = valueText.getText();
		}
		super.okPressed();
	}
}
