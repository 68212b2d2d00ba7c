package t3.utils.swt;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

import t3.utils.widgets.WidgetUtils;

public final class SwtUtils {

    private SwtUtils() {
    }

    public static void addHelpIcon(Composite parent, String help) {
        WidgetUtils.addHintLabel(parent, help);
    }

    /**
     * The files chosen in a dialog that has been opened; a multi-selection dialog gives the names
     * relative to its filter path.
     */
    public static List<File> getSelectedFiles(FileDialog dialog) {
        List<File> files = new ArrayList<>();
        for (String name : dialog.getFileNames()) {
            files.add(new File(dialog.getFilterPath(), name));
        }
        return files;
    }
}
