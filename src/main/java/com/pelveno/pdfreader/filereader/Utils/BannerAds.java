package com.pelveno.pdfreader.filereader.Utils;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelveno.pdfreader.filereader.R;

import java.util.List;

/**
 * Banner rows of the file lists: the ad adapters show an AdView at every index divisible by
 * ITEMS_PER_AD and a file or entry everywhere else.
 */
public class BannerAds {
    public static final int ITEMS_PER_AD = 7;

    /**
     * Puts a new banner at index 0, 7, 14, ... of items, as BookmarkFragment does, and loads the
     * banners one after another.
     */
    public static List<Object> addAndLoad(Context context, List<Object> items) {
        for (int i = 0; i <= items.size(); i += ITEMS_PER_AD) {
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(context.getString(R.string.ad_id_banner));
            items.add(i, adView);
        }
        load(items, 0);
        return items;
    }

    /**
     * Loads the banner at index, then, once it has loaded or failed, the next one.
     */
    private static void load(List<Object> items, int index) {
        if (index >= items.size()) {
            return;
        }
        ((AdView) items.get(index)).setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                load(items, index + ITEMS_PER_AD);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                load(items, index + ITEMS_PER_AD);
            }
        });
        ((AdView) items.get(index)).loadAd(new AdRequest.Builder().build());
    }
}
