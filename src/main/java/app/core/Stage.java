package app.core;

/** A stage that derives the stage of another type. */
public interface Stage {
    Stage derive(int type);
}
