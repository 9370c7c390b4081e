package app.core;

/** Holds the screen that a callback reports to. */
public class LoginHolder {
    public Object fragment;
}
