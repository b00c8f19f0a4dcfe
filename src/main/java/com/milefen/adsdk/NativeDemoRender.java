/*
 * Inflates the native_ad_item layout once and reuses that single view for every createView call,
 * recording the latest position. renderAdView does nothing, and getClickView returns a list that
 * nothing here fills.
 */
package com.milefen.adsdk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class NativeDemoRender {

    public Context context;
    public View adView;
    public List<View> clickViews = new ArrayList();
    public int position;

    public NativeDemoRender(Context context) {
        this.context = context;
    }

    public View createView(Context context, int position) {
        // Inflated with a null parent on first use only, so all positions share one view.
        if(adView==null){
            adView = LayoutInflater.from(context).inflate(R.layout.native_ad_item, null);
        }
        this.position = position;
        // detach the reused view from its previous parent
        if(adView.getParent()!=null){
            ((ViewGroup)(adView.getParent())).removeView(adView);
        }
        return adView;
    }

    public void renderAdView(final View convertView) {
    }

    public List<View> getClickView() {
        return clickViews;
    }
}
