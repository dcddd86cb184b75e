// Stand-in for com.youth.banner.Transformer: page animations for Banner (only the plain slide).
package com.youth.banner;

import androidx.viewpager.widget.ViewPager;

public class Transformer {
    public static final ViewPager.PageTransformer Default = null;
}
