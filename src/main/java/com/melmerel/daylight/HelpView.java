/*
 * Builds the help screen once it is inflated inside a MainActivity: it lists recent changes marked
 * against the installed version, renders the help.html asset, and wires each button to the
 * activity or to the Listener. The activity field is captured in the constructor, and
 * onFinishInflate does nothing without it. Handlers read the listener field at click time and skip
 * the callback while it is null, so a listener set after inflation still gets later clicks.
 */
package com.melmerel.daylight;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.billing.BillingAccess;
import app.core.UriResolver;
import logging.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Help screen view
 */
public class HelpView extends LinearLayout {
    private final String TAG = "HelpView";

    /**
     * Captures the digits and dots before the first colon, after an optional leading letter;
     * "v2.0: New icons" matches with group 1 "2.0", while a line without a colon does not match.
     */
    private final Pattern versionPattern = Pattern.compile("[v|V]?([\\d\\.]+):.*");
    /**
     * Stays null unless the constructor received a MainActivity context.
     */
    private MainActivity activity;
    private Listener listener;

    /**
     * Events we notify to listeners
     */
    public interface Listener {
        void dismiss();

        void onShare();

        void onPurchase();
    }

    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }
    }

    /**
     * Load help text from asset
     */
    private String readHelpText() {
        // Re-adds a newline after each line read; on an IOException it logs and returns whatever
        // text was read so far, which may be empty. It relies on activity being set, which
        // onFinishInflate checks before calling it.
        BufferedReader input = null;
        StringBuilder text = new StringBuilder();

        try {
            input = new BufferedReader(new InputStreamReader(activity.getAssets().open("help.html")));

            String line;
            while ((line = input.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            Log.e("Unable to load help text file");
        } finally {
            // The reader is closed whether or not reading failed, and a failure to close is
            // ignored.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    // No need to report such failures
                }
            }
        }

        return text.toString();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // activity is null when not hosted by MainActivity
        if (activity == null) {
            return;
        }

        UriResolver uriResolver = activity.getMarketLinks();

        // If we have recent changes then display them
        TextView changes = (TextView) findViewById(R.id.help_changes);
        // Recent changes is one string split on |; the section is filled and shown only when the
        // view exists and the string is non-empty, otherwise it keeps its layout visibility.
        if (changes != null && !TextUtils.isEmpty(activity.getRecentChanges())) {
            // Clears the view first so the bold heading starts the text instead of following any
            // text from the layout.
            changes.setText(null);
            changes.append(Html.fromHtml("<b>Recent Changes:</b>"));

            for (String change : activity.getRecentChanges().split("\\|")) {
                changes.append("\n");

                // If this change has a version number prefix then prepend the correct icon
                Matcher m = versionPattern.matcher(change);
                if (m.matches()) {
                    // compareTo is a character-by-character string comparison; with
                    // App.versionName "2.1", a change "v2.0: ..." gives a negative result and gets
                    // ✓, while "v2.3: ..." gets ✗. Lines that don't match the pattern get no mark.
                    if (m.group(1).compareTo(App.versionName) <= 0) {
                        changes.append("✓ ");
                    } else {
                        changes.append("✗ ");
                    }
                }

                // The full change text, version prefix included, follows the mark.
                changes.append(change);
            }

            changes.setVisibility(View.VISIBLE);
        }

        // Load the help text html asset
        ((TextView) findViewById(R.id.help_text)).setText(Html.fromHtml(readHelpText()));

        // Listen to the buttons in this help view
        ((Button) findViewById(R.id.help_marketjump)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before asking the activity to launch the other app by package and
                // activity class name.
                if (listener != null) {
                    listener.dismiss();
                }
                activity.launchApp("com.melmerel.dateinfo", "com.melmerel.dateinfo.MainActivity");
            }
        });

        ((Button) findViewById(R.id.help_clockinfo)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.dismiss();
                }
                activity.launchApp("com.melmerel.clockinfo", "com.melmerel.clockinfo.MainActivity");
            }
        });

        ((Button) findViewById(R.id.help_what_button)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the website URI before dismissing, the reverse order of the two launch
                // buttons above.
                activity.showUri("/webpage", uriResolver.getWebsiteUri());
                if (listener != null) {
                    listener.dismiss();
                }
            }
        });

        // Hide the market button when there is no product link
        Button marketApp = (Button) findViewById(R.id.help_marketapp);
        // The product URI is checked once here to hide the button and its divider; the click
        // handler fetches it again, and it is attached even when the button is hidden.
        if (uriResolver.getProductUri(activity.getPackageName()) == null) {
            marketApp.setVisibility(View.GONE);
            findViewById(R.id.help_marketapp_divider).setVisibility(View.GONE);
        }
        marketApp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showUri("/marketthisapp", uriResolver.getProductUri(activity.getPackageName()));
                if (listener != null) {
                    listener.dismiss();
                }
            }
        });

        Button share = (Button) findViewById(R.id.help_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing is handed entirely to the listener.
                if (listener != null) {
                    listener.onShare();
                }
            }
        });

        Button pro = (Button) findViewById(R.id.help_proupgrade);
        // The upgrade button is shown and given a handler only when entitlements are ready and pro
        // is not purchased; otherwise it keeps its layout visibility and stays without a handler.
        if (activity.getEntitlements().isReady() && !activity.isProPurchased()) {
            pro.setVisibility(View.VISIBLE);
            pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // For the amazon store the purchase of "pro" goes straight to the
                        // activity's entitlements, while other stores defer to the listener; both
                        // paths run only when a listener is set.
                        if (App.storeName.equals("amazon")) {
                            activity.getEntitlements().purchase("pro", "");
                        } else {
                            listener.onPurchase();
                        }
                    }
                }
            });
        }

        TextView status = (TextView) findViewById(R.id.help_status);
        // Readiness here comes from the BillingAccess provider, not the activity's entitlements;
        // when ready but not purchased, the layout's status text is left as is.
        if (!BillingAccess.getProvider().isReady()) {
            status.setVisibility(View.GONE);
        } else if (activity.isProPurchased()) {
            status.setText("Purchased: Pro upgrade");
        }

        // Version number info
        ((TextView) findViewById(R.id.help_title)).setText(App.appName + " v" + App.versionName
                + "-" + App.storeName + "\n©1998-2018 Sample Studio Co");
        ((TextView) findViewById(R.id.help_copyright)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showDebugDialog(activity);
            }
        });

        // Close the help view
        ((Button) findViewById(R.id.help_close)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.dismiss();
                }
            }
        });
    }

    /**
     * Sets the listener
     */
    public void setListener(Listener listener) {
        // May be called before or after inflation because every handler reads this field when
        // clicked; passing null turns off all listener callbacks, including the non-amazon
        // purchase path.
        this.listener = listener;
    }
}
