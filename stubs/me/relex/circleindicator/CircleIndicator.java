// A small replacement for me.relex:circleindicator, which no registry here serves.
package me.relex.circleindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class CircleIndicator extends LinearLayout {
    private ViewPager viewPager;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showDots();
        }
    };

    public CircleIndicator(Context context) {
        this(context, null);
    }

    /**
     * attrs reaches only LinearLayout, so the ci_* attributes have no effect here, unlike the
     * library, which reads dot size, margin and drawables from them.
     */
    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots();
            }
        });
        showDots();
    }

    public DataSetObserver getDataSetObserver() {
        return observer;
    }

    /**
     * Rebuilds every dot with fixed sizes and colours and no animation, unlike the library, which
     * animates the selected dot.
     */
    private void showDots() {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            boolean current = i == viewPager.getCurrentItem();
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(current ? 0xFF505050 : 0xFFC8C8C8);
            View v = new View(getContext());
            v.setBackground(dot);
            int size = (int) (density * (current ? 8 : 6));
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins((int) (density * 4), 0, (int) (density * 4), 0);
            addView(v, lp);
        }
    }
}
