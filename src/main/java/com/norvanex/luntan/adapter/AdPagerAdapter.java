/*
 * Feeds a ViewPager one ImageView page per ad. instantiateItem builds the view, loads the ad image
 * through ImageLoader, wires a tap to ActivityLauncher.startLightApp with the ad URL and adds the
 * view to the container, and destroyItem removes it. The ImageView is itself the page key, so
 * isViewFromObject is an identity check.
 */
package com.norvanex.luntan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.image.ImageLoader;
import app.util.ActivityLauncher;

import com.norvanex.luntan.beans.Login;

import java.util.List;

public class AdPagerAdapter extends PagerAdapter {

    private List<Login.DataDTO.AdDTO> ads;

    public AdPagerAdapter(List<Login.DataDTO.AdDTO> ads) {
        this.ads = ads;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, giving zero pages.
        if (ads != null) {
            return ads.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        ImageLoader.getInstance().loadUrl(container.getContext(), ads.get(position).getImg(), view, 20);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad is looked up by position at tap time, so the URL comes from whatever the
                // list holds at that index then.
                ActivityLauncher.startLightApp(container.getContext(), ads.get(position).getUrl());
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
