/*
 * Time reference options, each carrying the label text shown for it.
 */
package app.core;

public enum TimeReference {
   LOC("Location"),
   SUN("Sun"),
   GREENWICH("Longitude 0°"),
   FREE("");

   private String label;

   private TimeReference(String label) {
      this.label = label;
   }

   public String getLabel() {
      return this.label;
   }
}
