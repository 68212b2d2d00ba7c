package app.utils.export;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.layout.LayoutDataBuilder;

/**
 * The note under a target file field: what happens to a file that exists.
 */
public class TargetFileOptionsComposite extends Composite {

    public TargetFileOptionsComposite(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new org.eclipse.swt.layout.FillLayout());
        setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        new Label(this, SWT.WRAP).setText("An existing file is overwritten (written as UTF-8).");
    }
}
