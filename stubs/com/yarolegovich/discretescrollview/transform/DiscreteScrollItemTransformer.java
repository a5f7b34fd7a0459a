// Stand-in for discrete-scrollview (com.yarolegovich, not served by any registry): transforms an item by its position, 0 for
// the centred item, -1/+1 for its neighbours one item away.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
