/*
 * Chart marker that draws a circle sized from the highlighted entry's value and centered on the
 * touched point.
 */
package garrerix.oenoneo.myoneo.presentation.features.chart;

import garrerix.oenoneo.myoneo.R;

import android.content.Context;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class RadarMarkerView extends MarkerView {

    private Context context;
    private TextView circle;
    public RadarMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        this.context = context;
        circle = findViewById(R.id.radar_marker_cirlce);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // A highlight whose Y is exactly 1 gets the enabled drawable and a size of 40% of the
        // entry's Y in dp; any other gets the disabled drawable at 30%. Example: entry Y 50 with
        // highlight Y 2 gives 15 dp.
        if (highlight.getY() != 1){
            circle.setBackgroundResource(R.drawable.circle_disable);
            int dimens = (int) convertDpToPixel((e.getY() * 30) / 100, context);
            circle.setLayoutParams(new ConstraintLayout.LayoutParams(dimens,dimens));
            circle.setLayoutParams(new ConstraintLayout.LayoutParams(dimens,dimens));
        }else {
            circle.setBackgroundResource(R.drawable.circle_enable);
            int dimens = (int) convertDpToPixel((e.getY() * 40) / 100, context);
            circle.setLayoutParams(new ConstraintLayout.LayoutParams(dimens,dimens));
        }
        super.refreshContent(e, highlight);
    }
    @Override
    public MPPointF getOffset() {
        // Negative half width and half height put the marker's center on the point.
        return new MPPointF(-(getWidth() / 2), -(getHeight()/2));
    }

    /**
     * Pixels equal dp × densityDpi / 160; at 320 dpi, 15 dp becomes 30 px, which the callers then
     * truncate to int.
     */
    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
}
