package app.utils.export;

import app.utils.CommandOption;

/**
 * A mongodump option the user can turn on and off; an option the installed tool lacks is not
 * supported and stays off.
 */
public class ExportOptionBase {
    private final CommandOption option;
    private final String label;
    private final boolean supported;
    private boolean selected;

    public ExportOptionBase(CommandOption option, String label, boolean supported, boolean selected) {
        this.option = option;
        this.label = label;
        this.supported = supported;
        this.selected = supported && selected;
    }

    public CommandOption getOption() { return option; }
    public String getLabel() { return label; }
    public boolean isSupported() { return supported; }
    public boolean getSelected() { return selected; }

    public void setSelected(boolean selected) {
        this.selected = supported && selected;
    }
}
