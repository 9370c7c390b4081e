package app.core;

/** A part of the measurement service; host is the service root it belongs to. */
public abstract class ScionComponent {
    public Object host;
}
