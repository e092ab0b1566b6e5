/*
 * Appends one inflate_tag_row view per tag to the given layout, after any existing children: the
 * first text shows the name through the placeholder1 format, the second shows the value.
 */
package com.quavebex.pouliseto.utilities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavebex.pouliseto.R;
import com.quavebex.pouliseto.objects.Tags;

import java.util.List;

@SuppressWarnings("unused")
public class LayoutUtilities {

    public static void populateLinearLayoutWithTags(Context context, LinearLayout layout, List<Tags> tags) {
        for (Tags tag : tags) {

            // The context must be an activity; any other context throws ClassCastException here.
            LayoutInflater factory = ((Activity) context).getLayoutInflater();

            // The throwaway parent supplies layout params at inflation, while false keeps the row
            // detached until addView.
            View row = factory.inflate(R.layout.inflate_tag_row, new RelativeLayout(context), false);

            TextView textView1 = (TextView) row.findViewById(R.id.textView1);
            TextView textView2 = (TextView) row.findViewById(R.id.textView2);

            String text = String.format(context.getString(R.string.placeholder1), tag.getName());
            textView1.setText(text);
            textView2.setText(tag.getValue());

            layout.addView(row);
        }
    }
}
