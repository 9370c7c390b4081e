package app.core

/** Gives values of type [R]. */
interface Supplier<out R>
