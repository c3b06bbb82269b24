/*
 * A dark grey bar sized from AdSize; loadAd fetches nothing and only makes onDraw write Ad, and
 * setAdUnitId ignores its id.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Stand-in for the ads SDK's banner: a plain bar with the word "Ad".
 */
public class AdView extends View {
   private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
   private AdSize adSize;
   private boolean loaded;

   public AdView(Context context) {
      super(context);
   }

   public void setAdSize(AdSize adSize) {
      this.adSize = adSize;
   }

   public void setAdUnitId(String adUnitId) {
   }

   public void loadAd(AdRequest request) {
      loaded = true;
      invalidate();
   }

   public void destroy() {
      loaded = false;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      float density = getResources().getDisplayMetrics().density;
      setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec),
            resolveSize((int) (adSize.height * density), heightMeasureSpec));
   }

   @Override
   protected void onDraw(Canvas canvas) {
      canvas.drawColor(Color.DKGRAY);
      if (loaded) {
         paint.setColor(Color.WHITE);
         paint.setTextSize(getHeight() / 2f);
         canvas.drawText("Ad", getHeight() / 4f, getHeight() * 0.7f, paint);
      }
   }
}
