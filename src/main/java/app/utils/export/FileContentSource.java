/*
 * Reads content from a named file. Each getReader call opens a fresh stream through
 * FormatUtils.toReader, and getSize gives the length in bytes, or 0 for a missing file.
 */
package app.utils.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;

import app.utils.FormatUtils;

public class FileContentSource implements ContentSource {
    private final String filename;
    public FileContentSource(String filename) {
        this.filename = filename;
    }

    @Override
    public Reader getReader() throws IOException {
        return FormatUtils.toReader(new FileInputStream(filename), false);
    }

    @Override
    public long getSize() {
        return new File(filename).length();
    }
}
