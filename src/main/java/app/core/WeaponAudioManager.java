package app.core;

/**
 * Type of the game activity's weaponAudioManager field. The field is declared and never set, so
 * the class carries no members.
 */
public final class WeaponAudioManager {
}
