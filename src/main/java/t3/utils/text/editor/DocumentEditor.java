package t3.utils.text.editor;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.VerticalRuler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A text editor widget over a JFace document, with a vertical ruler of the given width (none
 * when 0) and an optional viewer configuration.
 */
public class DocumentEditor extends Composite {

    private final SourceViewer viewer;

    public DocumentEditor(Composite parent, int style, int rulerWidth, SourceViewerConfiguration configuration) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        viewer = new SourceViewer(this, rulerWidth > 0 ? new VerticalRuler(rulerWidth) : null,
                style | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        if (configuration != null) {
            viewer.configure(configuration);
        }
        viewer.setDocument(new Document());
    }

    public IDocument getDocument() {
        return viewer.getDocument();
    }
}
