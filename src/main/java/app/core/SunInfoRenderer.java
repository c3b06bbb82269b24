/*
 * Draws a fixed-size information panel about the sun for one location into an offscreen bitmap.
 * render reads the time, location and sun position from the SunModel and derives day length, solar
 * noon, sunrise and sunset. It then writes labelled rows from top to bottom, with every size
 * multiplied by scale. The same bitmap is reused on every call, so each render overwrites the one
 * returned before. render returns null when the model lacks a local time, date time or location.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.location.DateTime;
import app.location.Location2;
import app.location.SunCalc;
import app.location.SunModel;

import java.text.DecimalFormat;

public class SunInfoRenderer {
   private Bitmap bitmap;
   private float scale;
   private Paint strokePaint;
   private Paint textPaint;
   private Paint boldTextPaint;
   private static final DecimalFormat INT_FORMAT = new DecimalFormat("#0");
   private static final DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("#0.0");
   private SunModel sunData;

   public SunInfoRenderer(SunModel sunData, float scale) {
      this.strokePaint = new Paint();
      this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.boldTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.sunData = sunData;
      this.scale = scale;
      // The panel is 125 by 205 units times scale; for example, scale 2 gives 250 by 410 pixels.
      this.bitmap = Bitmap.createBitmap((int)(125.0F * scale), (int)(205.0F * scale), Bitmap.Config.RGB_565);
      this.strokePaint.setStyle(Paint.Style.STROKE);
      this.textPaint.setColor(Color.BLACK);
      this.textPaint.setStyle(Paint.Style.FILL);
      this.textPaint.setTextSize(12.0F * scale);
      this.boldTextPaint.setColor(Color.BLACK);
      this.boldTextPaint.setStyle(Paint.Style.FILL);
      this.boldTextPaint.setTextSize(12.0F * scale);
      this.boldTextPaint.setFakeBoldText(true);
   }

   /**
    * Splits fractional hours into whole hours and truncated minutes; for example, 10.755 gives
    * 0.755 × 60 = 45.3, shown as 10h 45m.
    */
   private String formatHours(double dayDur) {
      double dayMin = dayDur - (int)dayDur;
      int dayHr = (int)dayDur;
      int dayMn = (int)(60.0 * dayMin);
      return dayHr + "h " + dayMn + "m";
   }

   public Bitmap render() {
      DateTime localTime = this.sunData.getLocalTime();
      DateTime dt = this.sunData.getDateTime();
      Location2 location = this.sunData.getLocation();
      if (localTime != null && dt != null && location != null) {
         // dayDur is the daylight length in hours, from latitude, obliquity and horizon angle.
         // Half of it is later placed on each side of solar noon.
         double dayDur = SunCalc.getSunHourOffset(localTime, location.getCoordinates().getLatitude(), this.sunData.getObliquity(), this.sunData.getHorizonAngle());
         // Solar noon in local hours: 12 minus longitude/15 (15 degrees per hour), plus the
         // equation of time scaled by 24, plus the zone offset in hours. E.g. longitude 30,
         // zero correction, offset +2h gives 12.
         double sunNoon = 12.0 - location.getCoordinates().getLongitude() / 15.0 + SunCalc.getEquationOfTime(dt) * 24.0 + (double)location.getOffset(dt.getTime()) / 3600 / 1000;
         // The hour is truncated and the minutes are the total minutes mod 60; for example,
         // sunNoon 12.5 gives 750 % 60 = 30, so 12:30.
         DateTime dtSolarNoon = new DateTime((int)sunNoon, (int)(sunNoon * 60.0) % 60);
         DateTime dtSunrise = new DateTime(dtSolarNoon);
         // Half the day length is converted to minutes; 10 hours of daylight around a 12:00 noon
         // shifts each side by 300 minutes, giving 07:00 and 17:00.
         dtSunrise.addMinutes(-dayDur / 2.0 * 60.0);
         DateTime dtSunset = new DateTime(dtSolarNoon);
         dtSunset.addMinutes(dayDur / 2.0 * 60.0);
         String timeZone = location.getTimeZoneName(this.sunData.getDateTime().getTime());
         // Index 0 of the result is used as azimuth and index 1 as elevation, both converted to
         // degrees below.
         double[] sunDir = SunCalc.getBearingTo(this.sunData.getSunPosition(), location.getCoordinates());
         double azimuth = SunCalc.toDegrees(sunDir[0]);
         double elevation = SunCalc.toDegrees(sunDir[1]);
         // margin indents labels, and twice margin indents values placed on their own line;
         // margin2 is the column for values printed beside their label.
         int margin = (int)(5.0F * this.scale);
         int margin2 = (int)(60.0F * this.scale);
         Canvas canvas = new Canvas(this.bitmap);
         canvas.drawColor(Color.WHITE);
         // Each label row moves y down by 15 scaled units inside its drawText call, and a value
         // drawn beside that label reuses the same y.
         float y = 0.0F + 15.0F * this.scale;
         canvas.drawText("UTC Time", margin, y, this.boldTextPaint);
         String time = dt.formatDate() + " " + dt.formatTime();
         canvas.drawText(time, margin * 2, y += 15.0F * this.scale, this.textPaint);
         canvas.drawText("Sun Declination", margin, y += 15.0F * this.scale, this.boldTextPaint);
         // The declination shown is the latitude of the sun's position.
         String decl = ONE_DECIMAL_FORMAT.format(this.sunData.getSunPosition().getLatitude()) + " deg";
         canvas.drawText(decl, margin * 2, y += 15.0F * this.scale, this.textPaint);
         // An extra 5-unit gap separates the UTC block from the location block.
         y += 5.0F * this.scale;
         canvas.drawText(location.getCity() + ":", margin, y += 15.0F * this.scale, this.boldTextPaint);
         String coordinatesStr = " " + location.getCoordinates().formatLatitude() + ", " + location.getCoordinates().formatLongitude();
         canvas.drawText(coordinatesStr, margin, y += 15.0F * this.scale, this.textPaint);
         canvas.drawText("Sun Azim", margin, y += 15.0F * this.scale, this.boldTextPaint);
         String azimuthStr = INT_FORMAT.format(azimuth) + " deg";
         canvas.drawText(azimuthStr, margin2, y, this.textPaint);
         canvas.drawText("Sun Elev", margin, y += 15.0F * this.scale, this.boldTextPaint);
         String elevationStr = ONE_DECIMAL_FORMAT.format(elevation) + " deg";
         canvas.drawText(elevationStr, margin2, y, this.textPaint);
         canvas.drawText("Daylight", margin, y += 15.0F * this.scale, this.boldTextPaint);
         String durStr = this.formatHours(dayDur);
         canvas.drawText(durStr, margin2, y, this.textPaint);
         canvas.drawText("Timezone", margin, y += 15.0F * this.scale, this.boldTextPaint);
         // When the location reports no zone name, the value is skipped but the label is still
         // drawn.
         if (timeZone != null) {
            canvas.drawText(timeZone, margin2, y, this.textPaint);
         }

         canvas.drawText("Sunrise", margin, y += 15.0F * this.scale, this.boldTextPaint);
         // Times are shown only when dayDur is more than 0.001 away from both 0 and 24 hours; with
         // no sunrise or no sunset the value stays blank.
         if (dayDur > 0.001 && dayDur < 23.999) {
            canvas.drawText(dtSunrise.formatTime(), margin2, y, this.textPaint);
         }

         canvas.drawText("Sol Noon", margin, y += 15.0F * this.scale, this.boldTextPaint);
         if (dayDur > 0.001 && dayDur < 23.999) {
            canvas.drawText(dtSolarNoon.formatTime(), margin2, y, this.textPaint);
         }

         canvas.drawText("Sunset", margin, y += 15.0F * this.scale, this.boldTextPaint);
         if (dayDur > 0.001 && dayDur < 23.999) {
            canvas.drawText(dtSunset.formatTime(), margin2, y, this.textPaint);
         }

         // Drawn last so the default-width stroke border lies on top of everything else.
         canvas.drawRect(0.0F, 0.0F, this.bitmap.getWidth(), this.bitmap.getHeight(), this.strokePaint);
         return this.bitmap;
      } else {
         return null;
      }
   }
}
