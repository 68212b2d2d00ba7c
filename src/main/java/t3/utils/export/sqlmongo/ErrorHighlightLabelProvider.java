package t3.utils.export.sqlmongo;

import org.eclipse.swt.graphics.Color;

import t3.veltavio.schema.FieldNameColumnLabelProvider;
import t3.veltavio.schema.SchemaColumnItem;
import t3.utils.gui.ColorUtils;

/**
 * Allows to highlight the SQL fields that lead to errors with colors and hover text.
 */
public class ErrorHighlightLabelProvider extends FieldNameColumnLabelProvider {
    protected final Color errorColor = ColorUtils.rgb(250, 10, 10);
    final SchemaExplorerPanel panel;

    protected ErrorHighlightLabelProvider(SchemaExplorerPanel panel) {
        super();
        this.panel = panel;
    }
    @Override
    public Color getForeground(Object element) {
        SchemaColumnItem item = (SchemaColumnItem)element;
        // columns that caused a conversion error are shown in the error color
        if(panel.rowErrors.containsKey(converter.apply(item))) {
            return errorColor;
        }
        return super.getForeground(element);
    }

    @Override
    public String getToolTipText(Object element) {
        SchemaColumnItem item = (SchemaColumnItem)element;
        // A column with a stored error shows that error as its tooltip instead of the default
        // text.
        String errorValue = (String) panel.rowErrors.get(converter.apply(item));
        if(errorValue != null) {
            return errorValue;
        }
        return super.getToolTipText(element);
    }
}
