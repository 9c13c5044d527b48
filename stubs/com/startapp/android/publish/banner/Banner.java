/* Stand-in for the StartApp SDK. */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** An empty grey strip of a banner's height. */
public class Banner extends View {
    public Banner(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }

    /**
     * The listener is ignored here, so no ad event ever reaches it, unlike StartApp's banner.
     */
    public void setBannerListener(BannerListener listener) {
    }
}
