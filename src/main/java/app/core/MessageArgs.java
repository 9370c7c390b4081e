package app.core;

/** The arguments of a Flutter message, as the plugin's codec decoded them (a list). */
public interface MessageArgs extends java.util.List {
}
