/*
 * A stage whose default derive ignores the type argument and delegates to toDerived.
 */
package app.core;

public interface ChainedStage extends Stage {
    @Override
    public default Stage derive(int type) {
        return toDerived();
    }

    ChainedStage toDerived();
}
