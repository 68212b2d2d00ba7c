package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;

import t3.utils.layout.LayoutBuilder;

/**
 * A composite inside its own ScrolledComposite: children are added to it directly, and the
 * scroller shows scroll bars (the given style) once the content outgrows it.
 */
public class ScrollComposite extends Composite {

    private final ScrolledComposite scroller;

    public ScrollComposite(Composite parent, int style) {
        this(new ScrolledComposite(parent, style));
    }

    private ScrollComposite(ScrolledComposite scroller) {
        super(scroller, SWT.NONE);
        this.scroller = scroller;
        setLayout(LayoutBuilder.fillDefaults().create());
        scroller.setContent(this);
        scroller.setExpandHorizontal(true);
        scroller.setExpandVertical(true);
        scroller.addListener(SWT.Resize, e -> updateMinSize());
    }

    private void updateMinSize() {
        scroller.setMinSize(computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /** The layout data belongs on the scroller, the child of the caller's parent. */
    @Override
    public void setLayoutData(Object layoutData) {
        scroller.setLayoutData(layoutData);
    }

    @Override
    public void layout(boolean changed, boolean all) {
        super.layout(changed, all);
        updateMinSize();
    }
}
