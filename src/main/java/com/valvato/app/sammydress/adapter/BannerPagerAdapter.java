/*
 * Turns a list of banners into ViewPager pages, each an ImageView that Picasso fills with the
 * banner image and that opens the banner URL through DeepLinkHandler when tapped. The ImageView is
 * both the page view and the key object the pager keeps, which is how isViewFromObject and
 * destroyItem find it again.
 */
package com.valvato.app.sammydress.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvato.app.sammydress.R;
import com.valvato.app.sammydress.mode.BannerBean;
import com.valvato.app.sammydress.utils.DeepLinkHandler;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The home header's banner pages: one image per banner; a tap follows the banner's link.
 */
public class BannerPagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<BannerBean> banners;

    public BannerPagerAdapter(Context context) {
        this.context = context;
        banners = new ArrayList<>();
    }

    /**
     * The list reference itself is kept, not copied, and notifyDataSetChanged makes the pager ask
     * getCount again; passing null would make getCount throw.
     */
    public void setBanners(ArrayList<BannerBean> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The pager asks only for positions below getCount, so this index stays inside the list.
        final BannerBean banner = banners.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder colour shows until the download finishes, and also when it fails.
        Picasso.with(context).load(banner.getImage()).placeholder(R.color.goods_item_bg_one).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The final banner captured here is the one for this page, so each page opens its
                // own link.
                DeepLinkHandler.handleDeepLink(context, Uri.parse(banner.getUrl()), null);
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
