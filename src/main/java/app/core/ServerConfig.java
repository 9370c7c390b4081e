package app.core;

import kotlin.jvm.functions.Function2;

/** A value a response is made for: a Kotlin two-argument function (library leftover). */
public interface ServerConfig extends Function2 {
}
