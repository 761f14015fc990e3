/*
 * Guide page that shows the R.mipmap.four image through the base page.
 */
package net.draveza.down.fragment;

import net.draveza.down.R;

public class GuideFourFragment extends BaseFragment {
    @Override
    int getImageResId() {
        return R.mipmap.four;
    }
}
