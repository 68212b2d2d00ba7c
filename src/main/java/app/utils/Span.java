package app.utils;

public class Span implements Comparable {
	public int begin;
	public int end;
	
	/**
	 * Create a span within a document.
	 * @param begin  Including, this position marks the beginning of the span.
	 * @param end One position past the last character within the span.
	 */
	public Span(int begin, int end) {
		this.begin = begin;
		this.end = end;
	}
	
	/**
	 * Orders by begin alone, so spans with the same begin compare as equal whatever their ends.
	 */
	public int compareByStart(Span second) {
		return this.begin - second.begin;
	}
	
    @Override
	public int compareTo(Object o) {
	    // Comparing with anything other than a Span throws ClassCastException.
	    return this.compareByStart((Span) o);
	}
}
