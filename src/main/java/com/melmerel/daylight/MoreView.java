/*
 * Wires the buttons of the more panel once inflation finishes: three open a link from the
 * activity's UriResolver and the cancel button only closes the panel. Each button first calls the
 * dismiss listener, when one is set, so the panel slides away before a link opens.
 */
package com.melmerel.daylight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.core.UriResolver;

// Panel with links to the homepage, the website and more apps
public class MoreView extends LinearLayout {
	private MainActivity activity;
	private DismissListener listener;

	public MoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.activity = (MainActivity) context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		final UriResolver uriResolver = activity.getMarketLinks();
		View button = findViewById(R.id.btnShareApp);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.dismiss();
				// Each link passes a path label to showUri along with its URI.
				activity.showUri("/homepage",
						uriResolver.getHomeUri());
			}
		});
		button = (Button) findViewById(R.id.btnWebsite);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.dismiss();
				activity.showUri("/webpage",
						uriResolver.getWebsiteUri());
			}
		});
		button = (Button) findViewById(R.id.btnMoreApps);
		// With no more-apps link the button is hidden, though its handler is still attached.
		if (uriResolver.getMoreAppsUri() == null)
			button.setVisibility(GONE);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.dismiss();
				activity.showUri("/marketapps",
						uriResolver.getMoreAppsUri());
			}
		});
		button = (Button) findViewById(R.id.btnCancel);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.dismiss();
			}
		});
	}
	/**
	 * Called by every button here before it acts; MainView implements it to slide the panel down.
	 */
	public interface DismissListener {
		public void dismiss();
	}

	public void setListener(final DismissListener l) {
		this.listener = l;
	}

}
