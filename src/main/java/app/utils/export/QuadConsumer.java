/*
 * Takes four arguments and returns nothing, a four-parameter form of java.util.function.Consumer.
 */
package app.utils.export;

@FunctionalInterface
public interface QuadConsumer<A, B, C, D>
{
	void accept(A a, B b, C c, D d);
}
