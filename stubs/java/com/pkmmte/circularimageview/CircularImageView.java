/*
 * The served CircularImageView lives in the package com.pkmmte.view; this app names it
 * com.pkmmte.circularimageview. This class hands on to the served one.
 */
package com.pkmmte.circularimageview;

import android.content.Context;
import android.util.AttributeSet;

public class CircularImageView extends com.pkmmte.view.CircularImageView
{
    public CircularImageView(Context context)
    {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
}
