package app.utils.export;

import java.util.function.Function;

import app.utils.CommandOption;
import t3.utils.gui.CheckedNode;

/**
 * A mongorestore option with an argument (--name=value). Its validator tells what is wrong with
 * the argument ("" when it is fine); getText gives that message.
 */
public class BsonOptionCheckButton extends BsonOptionButton implements CheckedNode {
    private Function<String, String> validator = value -> "";
    protected String value = "";

    public BsonOptionCheckButton(ImportWizard wizard, String option, String label, String help, boolean selected) {
        super(wizard, option, label, help, selected);
    }

    public void setValidator(Function<String, String> validator) {
        this.validator = validator;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String getText() {
        return validator.apply(value);
    }

    @Override
    public Object getOption() {
        return new CommandOption(key, value.trim());
    }
}
