package t3.utils.gui;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A search text with a hint shown while it is empty.
 */
public class SearchField extends Composite {

    private final Text text;

    public SearchField(Composite parent, String hint) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
        text.setMessage(hint);
    }

    /**
     * Runs the action after every change of the text.
     */
    public void onTextChanged(Runnable action) {
        text.addListener(SWT.Modify, e -> action.run());
    }

    /**
     * The text as typed, or empty when nothing is typed.
     */
    public Optional<String> getSearchText() {
        return Optional.of(text.getText()).filter(s -> !s.isEmpty());
    }
}
