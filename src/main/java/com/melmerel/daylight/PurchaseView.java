/*
 * Shows a panel that offers the Pro upgrade. Buy asks the activity's entitlements to purchase the
 * in-app product "pro" and then dismisses the panel, while Close only dismisses it. In both cases
 * the panel is dismissed only when a listener is set.
 */
package com.melmerel.daylight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

// Panel offering the Pro upgrade
public class PurchaseView extends LinearLayout {
	private MainActivity activity;
	private PurchaseDismissListener listener;

	public PurchaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (MainActivity) context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.purchaseBuy).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel closes right after the request is made, without waiting for the
				// purchase's result.
				activity.getEntitlements().purchase("pro", "inapp");
				if (listener != null)
					listener.dismiss();
			}
		});
		findViewById(R.id.purchaseClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.dismiss();
			}
		});
	}

	public interface PurchaseDismissListener {
		public void dismiss();
	}

	public void setListener(final PurchaseDismissListener l) {
		this.listener = l;
	}
}
