// Stand-in for the Outbrain SDK (not served by any registry): the TextView of the recommendations'
// headline (layout pl_recommendation_elements), registered with Outbrain for viewability reports.
package com.outbrain.OBSDK.Viewability;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class OBTextView extends TextView {

    public OBTextView(Context context) {
        super(context);
    }

    public OBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
