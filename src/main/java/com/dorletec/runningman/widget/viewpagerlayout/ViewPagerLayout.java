/*
 * Wraps a ViewPager that fills this FrameLayout and shows one centre-cropped image per drawable
 * resource id. The constructor creates and adds the pager and registers a single listener on it.
 * That listener forwards each page event to whatever IOnPageChangeListener is set, so the target
 * can be set or replaced at any time, and events that arrive while none is set are dropped.
 * setImageResouces installs a new adapter whose pages are ImageViews built when the pager asks for
 * them and removed when it discards them.
 */
package com.dorletec.runningman.widget.viewpagerlayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A ViewPager filling this layout, one full-screen image per page.
 */
public class ViewPagerLayout extends FrameLayout {
    private ViewPager mViewPager;
    /**
     * Null until setIOnPageChangeListener is called; each forwarding callback checks for null
     * first.
     */
    private IOnPageChangeListener mOnPageChangeListener;

    public ViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // The pager is the only child and takes the whole layout.
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The pager's callbacks are handed on to whichever listener is set.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * Each call installs a new adapter, and that adapter reads resIds on every request, so the
     * array's length fixes the page count.
     */
    public void setImageResouces(final int[] resIds) {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return resIds.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page key returned by instantiateItem is the ImageView itself, so a page
                // matches only its own view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                // CENTER_CROP fills the page and cuts off the edges when the image's aspect ratio
                // differs from the page's.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageResource(resIds[position]);
                // The view must be added to the container here, because the pager shows only the
                // views its container holds.
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The object is the ImageView returned for this position, so removing it frees
                // that page.
                container.removeView((View) object);
            }
        });
    }

    public void setIOnPageChangeListener(IOnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    /**
     * Receives the pager's page events unchanged, one method per ViewPager callback.
     */
    public interface IOnPageChangeListener {
        public void onPageSelected(int position);

        public void onPageScrollStateChanged(int state);

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }
}
