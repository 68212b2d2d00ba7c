/*
 * Abstracts readable text content that can also report its size.
 */
package app.utils.export;

import java.io.IOException;
import java.io.Reader;

public interface ContentSource {
    Reader getReader() throws IOException;
    long getSize();
}
