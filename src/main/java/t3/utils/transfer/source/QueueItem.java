package t3.utils.transfer.source;

import t3.utils.document.Document;

// Object used to queue up input documents so they can be consumed by the iterator
class QueueItem {
    final boolean endOfStream;
    final Document document;

    private QueueItem(boolean endOfStream, Document document) {
        this.endOfStream = endOfStream;
        this.document = document;
    }

    public static QueueItem recordOf(Document document) {
        return new QueueItem(false, document);
    }

    /**
     * The end marker has a null document; callers must check endOfStream first. BlockingQueue
     * rejects null, so a marker object is needed.
     */
    public static QueueItem endMarker() { return new QueueItem(true, null); }

}
