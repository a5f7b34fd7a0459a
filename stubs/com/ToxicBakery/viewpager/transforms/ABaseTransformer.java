// Stand-in for ToxicBakery ViewPagerTransforms' ABaseTransformer (the served artifact targets the old support
// ViewPager, not androidx): resets the page, then lets the subclass transform it.
package com.ToxicBakery.viewpager.transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        page.setRotation(0f);
        page.setRotationX(0f);
        page.setRotationY(0f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setTranslationY(0f);
        // with paging the pager slides the page; without it the page is held in place for the transform alone
        page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
        // pages out of sight are hidden
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        onTransform(page, position);
    }

    protected boolean isPagingEnabled() {
        return false;
    }
}
