/*
 * Serves in-memory text as content. Each getReader call starts a new reader at the beginning, and
 * getSize counts chars, not encoded bytes.
 */
package app.utils.export;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

public class StringContentSource implements ContentSource {
    private final String content;
    public StringContentSource(String content) {
        this.content = content;
    }
    @Override
    public Reader getReader() throws IOException {
        return new StringReader(content);
    }
    @Override
    public long getSize() {
        return content.length();
    }
}
