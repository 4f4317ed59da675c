// Stand-in for the Google Mobile Ads banner: an ad service, not rebuilt here. It shows no ad;
// it keeps the request that it was asked to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        request = adRequest;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
