// Stand-in for ParseUI's ParseImageView: the app loads its images with Picasso, so a plain ImageView.
package com.parse;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ParseImageView extends ImageView {

    public ParseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
