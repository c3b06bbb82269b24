/*
 * Three selectable map styles; DaylightSettings defaults to NATURAL.
 */
package app.core;

public enum MapType {
   COUNTRIES,
   TOPOGRAPHIC,
   NATURAL;
}
