package t3.utils.connman;

public interface ConnectionFilterView {

    /**
     * True when the definition is not to be listed.
     */
    boolean isHidden(ConnectionDefinition definition);
}
