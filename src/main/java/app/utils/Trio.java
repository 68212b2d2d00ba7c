/*
 * Three values in public final fields, set once by the constructor.
 */
package app.utils;

/**
 * Three values returned together.
 */
public class Trio<A, B, C> {
	public final A first;
	public final B second;
	public final C third;

	public Trio(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}
}
