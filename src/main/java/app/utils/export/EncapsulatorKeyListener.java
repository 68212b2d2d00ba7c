package app.utils.export;

import org.eclipse.swt.events.KeyAdapter;

/**
 * Copies the encapsulator field into the options after each key.
 */
class EncapsulatorKeyListener extends KeyAdapter {

    final CsvFormatOptionsPage page;

    EncapsulatorKeyListener(CsvFormatOptionsPage page) {
        this.page = page;
    }

    @Override
    public void keyReleased(org.eclipse.swt.events.KeyEvent e) {
        // An empty field means no encapsulator.
        String text = page.encapsulatorText.getText();
        page.csvOptions.encapsulator = text.isEmpty() ? null : text.charAt(0);
    }
}
