package t3.utils.gui;

/**
 * One choice of a choice page: the value it stands for, its label and a longer description.
 */
public class ChoiceItem {

    private final Object value;
    private final String label;
    private final String description;

    public ChoiceItem(Object value, String label, String description) {
        this.value = value;
        this.label = label;
        this.description = description;
    }

    public Object getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }
}
