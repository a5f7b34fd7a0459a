// Stand-in for discrete-scrollview (com.yarolegovich, not served by any registry): scales the centred item to the maximum scale
// and its neighbours down to the minimum scale, one item away and further.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class ScaleTransformer implements DiscreteScrollItemTransformer {

    private Pivot.X pivotX;
    private Pivot.Y pivotY;
    private float maxScale = 1f;
    private float minScale = 1f;

    @Override
    public void transformItem(View item, float position) {
        if (pivotX != null) pivotX.setOn(item);
        if (pivotY != null) pivotY.setOn(item);
        float scale = maxScale - (maxScale - minScale) * Math.min(1f, Math.abs(position));
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {

        private final ScaleTransformer transformer = new ScaleTransformer();

        public Builder setMaxScale(float scale) {
            transformer.maxScale = scale;
            return this;
        }

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public Builder setPivotX(Pivot.X pivot) {
            transformer.pivotX = pivot;
            return this;
        }

        public Builder setPivotY(Pivot.Y pivot) {
            transformer.pivotY = pivot;
            return this;
        }

        public ScaleTransformer build() {
            return transformer;
        }
    }
}
