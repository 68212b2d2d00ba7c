package t3.utils.gui.wizard;

import t3.utils.properties.PropertyStore;

/**
 * A path page that chooses where an export goes.
 */
public abstract class TargetPathPage extends PathSelectionPage {

    protected TargetPathPage(String title, PropertyStore settings) {
        super(title, settings);
    }

    /** The chosen target as text, for the wizard to keep. */
    public String getTargetSelection() {
        return String.valueOf(getSelectedPath());
    }
}
