/*
 * Parses JSON documents incrementally from a ContentSource. Text is read in chunks of up to 65,536
 * characters into a String buffer, and parseNextDocument parses from the buffer's start, dropping
 * consumed text on success and appending another chunk when a parse fails. bufferOffset counts the
 * characters before the buffer, so progress and error positions refer to the whole input. The
 * reader is opened on the first chunk and closed by close.
 */
package t3.utils.transfer.source;

import com.google.common.base.Strings;
import com.mongodb.BasicDBObject;

import java.io.BufferedReader;
import java.io.IOException;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.export.ContentSource;
import t3.utils.mongo.json.reader.JsonDocumentParser;
import t3.utils.mongo.transfer.TransferException;
import t3.utils.parsing.DocumentParseException;

public class JsonSource implements RecordSource {
    /**
     * Reused for every read; its length caps one chunk.
     */
    private char[] charBuffer = new char[0x10000];

    private final ContentSource source;

    private BufferedReader bufferedReader = null;

    private final JsonDocumentParser parser;
    /**
     * Number of input characters already dropped from the front of the buffer.
     */
    private long bufferOffset;
    private String buffer;
    private int bufferPos;

    /**
     * Position of the last parse error, or -1 if the last parse succeeded. A second failure at the
     * same spot ends parsing.
     */
    private int lastErrorPos;


    /**
     * Characters consumed so far, reported as progress by JsonRecordIterator.
     */
    volatile long position = 0;

    public JsonSource(ContentSource source) {
        this.source = source;

        // start off with an empty buffer
        this.parser = new JsonDocumentParser();
        this.bufferOffset = 0;
        this.buffer = null;
        this.bufferPos = 0;
        this.lastErrorPos = -1;
    }

    @Override
    public RecordIterator createIterator() {
        return new JsonRecordIterator(this);
    }

    @Override
    public long size() {
        return source.getSize();
    }

    /**
     * Parses the next document; the returned pair holds null as its first element if there are no more documents
     * to be parsed. The buffer is extended with more input whenever a document doesn't fit into it.
     */
    final Pair parseNextDocument() {
        try {
            if (buffer == null) {
                buffer = readChunk();
            }
            BasicDBObject nextObj = null;
            DocumentParseException firstError = null;
            boolean objectRead = false;
            // An empty buffer, which readChunk returns at end of input, skips the loop and returns
            // a null object, signalling that no documents remain.
            while (bufferPos < buffer.length()) {
                nextObj = new BasicDBObject();
                int processed;

                try {
                    // The pair holds the number of characters consumed and whether an object was
                    // read.
                    Pair result = parser.parse(buffer, nextObj, bufferPos, true);
                    processed = (int) result.getFirst();
                    objectRead = (boolean) result.getSecond();
                    position = buffer.length() + bufferOffset;
                    lastErrorPos = -1;
                    firstError = null;
                } catch (DocumentParseException exc) {
                    // A repeat failure at the same position means the added input did not help.
                    // For example, a document that fails at 500, gets another chunk appended and
                    // fails at 500 again is rethrown here.
                    if (exc.getPosition() == lastErrorPos) {
                        // no point in continuing
                        throw exc;
                    }
                    Logger.debug("let's try parsing one more time with a larger buffer");
                    processed = -1;
                    lastErrorPos = exc.getPosition();
                    firstError = exc;
                }

                if (processed != -1) {
                    // success, we can read out the buffer
                    if (processed >= buffer.length()) {
                        bufferOffset += buffer.length();
                        buffer = readChunk();
                    } else {
                        bufferOffset += processed;
                        buffer = buffer.substring(processed, buffer.length());
                    }
                    bufferPos = 0;
                    position = bufferOffset;
                    break;
                } else {
                    nextObj = null;
                    // After a failure, more text is appended and the same document is parsed again
                    // from the start of the buffer; an empty chunk means input ended, so the loop
                    // stops.
                    String chunk = readChunk();
                    if (Strings.isNullOrEmpty(chunk)) {
                        // no point in continuing
                        break;
                    }
                    buffer += chunk;
                }
            }
            // Reaching here with no object and a recorded error means input ended in the middle of
            // a document, so that first error is reported.
            if (nextObj == null && firstError != null) {
                throw firstError;
            }
            return new Pair(nextObj, objectRead);
        } catch (DocumentParseException exc) {
            // The reported position is absolute and the snippet shows up to 10 characters on each
            // side. For example, bufferOffset 65,536 and local position 12 give position 65,548
            // and a snippet of buffer characters 2 to 21.
            final String msg = "JSON parse error at position " + (bufferOffset + exc.getPosition()) + ":\n" + exc.getMessage() + ":\n\n" + buffer.substring(Math.max(0, exc.getPosition() - 10), Math.min(buffer.length(), exc.getPosition() + 10)) + "\n\nOnly complete JSON documents can be parsed.\nDid you maybe copy individual fields rather than only documents?";
            throw new TransferException(msg, exc);
        }
    }

    @Override
    public void close() {
        if( bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (Exception e) {
                throw new TransferException("Couldn't properly close input stream", e);
            }
        }
    }

    private String readChunk() throws TransferException {
        try {
            // use the buffered reader if it's already up
            if (bufferedReader == null) {
                bufferedReader = new BufferedReader(source.getReader());
            }

            @SuppressWarnings("resource") int charsRead = bufferedReader.read(charBuffer, 0, charBuffer.length);

            // End of stream becomes an empty string, which parseNextDocument treats as no more
            // input.
            if(charsRead <= 0) return "";
            else               return new String(charBuffer, 0, charsRead);

        } catch (IOException e) {
            throw new TransferException("Could not read from '" + source + "'\n" + e.getMessage());
        }
    }

    @Override
    public String getDisplayString() {
        return "JSON";
    }
}
