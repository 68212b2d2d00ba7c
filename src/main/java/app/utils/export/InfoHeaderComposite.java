/*
 * A group titled "Options" holding a container for option controls above a wrapping text label.
 * Callers add their controls through applyToOptionsContainer and set the explanation with
 * setInfoText.
 */
package app.utils.export;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;

/**
 * A titled group of options with an explaining text under them.
 */
public class InfoHeaderComposite extends Composite {
    private final Composite options;
    private final Label info;

    public InfoHeaderComposite(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.fillDefaults().create());
        setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        Group group = new Group(this, SWT.NONE);
        group.setText("Options");
        group.setLayout(LayoutBuilder.defaults().create());
        // Grabs only horizontal space, so the group stays as tall as its content.
        group.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        options = new Composite(group, SWT.NONE);
        options.setLayout(LayoutBuilder.fillDefaults().create());
        info = new Label(group, SWT.WRAP);
        // The width hint of 400 gives the wrapping label a width to wrap at, so long text breaks
        // into lines instead of widening the dialog.
        info.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).hint(400, SWT.DEFAULT).create());
    }

    /** Lets the caller add its option controls. */
    public void applyToOptionsContainer(Consumer<Composite> filler) {
        filler.accept(options);
    }

    public void setInfoText(String text) {
        info.setText(text);
    }
}
