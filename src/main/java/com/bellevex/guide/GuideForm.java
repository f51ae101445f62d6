/*
 * Shows a swipeable guide of four full-screen images and opens the home form from the last one.
 * onActivityCreated finds the views and builds one empty ImageView per image. GuidePagerAdapter
 * reuses those ImageViews and decodes each image the first time its page is instantiated. Tapping
 * the last page stores the product type under VERSION_CODE_KEY and creates the home form, and
 * onDestroy recycles the decoded bitmaps.
 */
package com.bellevex.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtalio.dafylib.config.Config;
import com.evtalio.ziru.clientengine.ZiRuEngine;
import com.evtalio.ziru.clientengine.view.ZiRuForm;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GuideForm extends ZiRuForm implements ViewPager.OnPageChangeListener {

    /**
     * Config key under which the last page stores Config.productType when the guide is finished.
     */
    public final static String VERSION_CODE_KEY = "guide_versioncode";

    /**
     * 指引页面数据
     */
    private int[] pageImageIds = new int[]{
            R.drawable.z2_new_function_pic01,
            R.drawable.z2_new_function_pic02,
            R.drawable.z2_new_function_pic03,
            R.drawable.z2_new_function_pic04
    };
    private ViewPager viewPager;
    /**
     * Static and overwritten by each onActivityCreated, so it refers to the engine of the latest
     * created guide.
     */
    public static ZiRuEngine clientEngine;
    private LinearLayout pointGroup;
    private LinearLayout.LayoutParams pointParams;
    private List<ImageView> pageViews;
    private ImageView pageImage;
    /**
     * Holds only the most recently decoded bitmap; each bitmap stays reachable through its
     * ImageView background until onDestroy.
     */
    public Bitmap currentBitmap;
    private int currentPage;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_guide, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clientEngine = getClientEngine();
        rootView = getView();
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pointGroup = (LinearLayout) rootView.findViewById(R.id.ll_point_group);
        // The dot indicator group is hidden for the whole guide, and nothing here shows it again.
        pointGroup.setVisibility(View.GONE);
        initPages();
    }

    /**
     * 滑动功能模块
     */
    private void initPages() {
        currentPage = 0;

        pageViews = new ArrayList<>();
        // Each dot is 10 dp square with a 10 dp left margin; at a density of 2.0 each becomes 20
        // px.
        pointParams = new LinearLayout.LayoutParams(dipToPx(getContext(), 10), dipToPx(getContext(), 10));
        pointParams.leftMargin = dipToPx(getContext(), 10);

        // Views are created empty and filled lazily by the adapter, so index i of pageViews always
        // matches index i of pageImageIds.
        for (int i = 0; i < pageImageIds.length; i++) {
            pageImage = new ImageView(getZRActivity());
            pageViews.add(pageImage);
        }
        viewPager.setAdapter(new GuidePagerAdapter());
        viewPager.setCurrentItem(0);
        // This form receives the page callbacks, which all do nothing.
        viewPager.setOnPageChangeListener(this);

        currentPage = 0;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each background is detached before its bitmap is recycled, so no view draws a recycled
        // bitmap. The BitmapDrawable cast holds because loadImage is the only place that sets
        // these backgrounds.
        if (pageViews != null) {
            for (int i = 0; i < pageViews.size(); i++) {
                View child = pageViews.get(i);
                if (child != null && child.getBackground() != null) {
                    Bitmap bitmap = ((BitmapDrawable) child.getBackground()).getBitmap();
                    child.setBackgroundDrawable(null);
                    if (bitmap != null && !bitmap.isRecycled())
                        bitmap.recycle();
                }
            }
        }
        System.gc();
    }

    /**
     * Pages are the prebuilt ImageViews. The object returned for a position is the view itself,
     * which is why isViewFromObject compares by identity.
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageImageIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in pageViews with its background, so returning to this page adds it
            // back without decoding again.
            viewPager.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView adapterView = pageViews.get(position);
            // Only the last position gets the click handler, and it is set again, replacing the
            // old one, each time that page is instantiated.
            if (position == pageImageIds.length - 1)// 最后一个，点击跳转
            {
                adapterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getClientEngine().putAppConfig(VERSION_CODE_KEY, Config.productType);
                        getClientEngine().createForm("home/CGForm", "CGForm", 2, "", 1);
                    }
                });
            }
            // A null background means this page has not been decoded yet.
            if (adapterView.getBackground() == null) {
                loadImage(pageImageIds[position], adapterView);// 如果该图片未加载，则加载该图片
            }
            viewPager.addView(adapterView);
            return adapterView;
        }
    }

    /**
     * Decodes the raw resource at full size (sample size 1) in RGB_565, which uses 2 bytes per
     * pixel instead of the 4 of ARGB_8888. It then sets the bitmap as the view background and
     * closes the stream.
     */
    public void loadImage(int id, ImageView imageView) {
        InputStream is = getResources().openRawResource(id);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inSampleSize = 1;// 设置缩放比例
        currentBitmap = BitmapFactory.decodeStream(is, null, opt);// 加载该图片
        imageView.setBackgroundDrawable(new BitmapDrawable(currentBitmap));
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating. For
     * example, 3 dp at density 1.5 gives 4.5, plus 0.5 is 5.0, so the result is 5.
     */
    public static int dipToPx(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
}
