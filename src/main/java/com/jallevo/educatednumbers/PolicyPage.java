/*
 * Renders the privacy policy string resource as HTML into the policy text view.
 */
package com.jallevo.educatednumbers;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class PolicyPage {
    public static void show(View rootView) {
        ((TextView) rootView.findViewById(R.id.tvPolicy)).setText(Html.fromHtml(rootView.getContext().getString(R.string.privacyPolicyText)));
    }
}
