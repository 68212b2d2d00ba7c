package t3.dataman.actions.elements;

/**
 * Which of the six element actions the selected element allows; all off by default.
 */
public class ItemFlags {
	public boolean canFirst = false;
	public boolean canSecond = false;
	public boolean canThird = false;
	public boolean canFourth = false;
	public boolean canFifth = false;
	public boolean canSixth = false;
}
