/*
 * A ViewPager transformer that swings pages around their vertical axis so that neighbouring pages
 * look like faces of a cube.
 */
package android.russmedia.com.newsportalapps_v3.helper;

import android.view.View;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;

public class CubeTransformer extends ABaseTransformer {

        @Override
        protected void onTransform(View view, float position) {
            // Position runs from -1 to 1 across a swipe, so the rotation spans -50 to 50 degrees;
            // 0.5 gives 25.
            final float rotation = (float) 50 * position;
            // Pages on the left pivot on their right edge and pages on the right on their left
            // edge, so the shared edge stays joined.
            view.setPivotX(position < 0f ? view.getWidth() : 0f);
            view.setPivotY(view.getHeight() * .5f);
            view.setRotationY(rotation);
        }

        @Override
        public boolean isPagingEnabled() {
            return true;
        }

}
