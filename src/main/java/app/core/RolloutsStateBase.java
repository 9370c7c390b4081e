package app.core;

/** The rollouts a crash report was made under. */
public abstract class RolloutsStateBase {
}
