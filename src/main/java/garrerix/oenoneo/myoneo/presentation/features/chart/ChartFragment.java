/*
 * Shows a radar chart of three values (power, vivacity, tannins) with a slider and checkbox for
 * each, plus an evolution slider, and hands every slider move, checkbox click and result tap to a
 * ChartPresenter. The presenter answers through the ChartView methods here: it moves and enables
 * sliders, sets value texts, redraws the chart, toggles the loader and opens the result or wine
 * screen. onCreateView binds the views and builds the presenter before wiring listeners, and
 * onStart then asks the presenter to start. Evolution uses two bars: mEvolution is dragged by the
 * user, while mSeekbarValueEvolution takes no touch and only mirrors values the presenter sets,
 * with its thumb resized to match.
 */
package garrerix.oenoneo.myoneo.presentation.features.chart;

import garrerix.oenoneo.myoneo.MyOenoApplication;
import garrerix.oenoneo.myoneo.R;
import garrerix.oenoneo.myoneo.presentation.base.BaseFragment;
import garrerix.oenoneo.myoneo.presentation.features.search.result.SearchResultActivity;
import garrerix.oenoneo.myoneo.presentation.features.wineSheet.global.WineSheetActiviy;
import garrerix.oenoneo.myoneo.presentation.model.WineModel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milerix.manager.text.APTextManager;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.ArrayList;

public class ChartFragment extends BaseFragment implements ChartView {

    /**
     * Filled by ButterKnife.bind in onCreateView and set back to null by the binding's unbind, so
     * these fields are only usable in between.
     */
    @BindView(R.id.chart) RadarChart mChart;
    @BindView(R.id.chart_seekbar_vivacity) SeekBar mVivacity;
    @BindView(R.id.chart_seekbar_power) SeekBar mPower;
    @BindView(R.id.chart_seekbar_tannins) SeekBar mTannins;
    @BindView(R.id.chart_checkbox_power) CheckBox mCheckboxPower;
    @BindView(R.id.chart_checkbox_tannins) CheckBox mCheckboxTannins;
    @BindView(R.id.chart_checkbox_vivacity) CheckBox mCheckboxVivacity;
    @BindView(R.id.chart_value_tannins)TextView mValueTannins;
    @BindView(R.id.chart_value_vivacity)TextView mValueVivacity;
    @BindView(R.id.chart_value_power)TextView mValuePower;
    @BindView(R.id.chart_checkbox_evolution) CheckBox mCheckboxEvolution;
    @BindView(R.id.chart_seekbar_evolution) SeekBar mEvolution;
    @BindView(R.id.chart_value_evolution)TextView mValueEvolution;
    @BindView(R.id.chart_seekbar_value_evolution)SeekBar mSeekbarValueEvolution;
    @BindView(R.id.chart_label_tannins) TextView mLabelTannins;
    @BindView(R.id.chart_label_vivacity) TextView mLabelVivacity;
    @BindView(R.id.chart_label_power) TextView mLabelPower;
    @BindView(R.id.chart_label_evolution) TextView mLabelEvolution;
    @BindView(R.id.chart_btn_result_label) TextView mBtnResultLabel;
    @BindView(R.id.chart_btn_result_loader) ProgressBar mBtnResultLoader;
    @BindView(R.id.chart_description) TextView mDescription;


    /**
     * Built in initializeInjection; every listener and click handler calls it, so it must exist
     * before initListener runs.
     */
    private ChartPresenter mPresenter;
    /**
     * Replaced on each setData call and read nowhere else in this class.
     */
    private RadarDataSet set1;
    private ArrayList<RadarEntry> entries1;
    /**
     * Rebuilt on each setChart call. The first argument picks the chart axis (0 power, 1 vivacity,
     * 2 tannins, matching the entry order in setData), and the second is 0 when that axis's
     * checkbox is checked and 1 when it is not.
     */
    private Highlight highlightPower;
    private Highlight highlightVivacity;
    private Highlight highlightTannins;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_chart, container, false);
        ButterKnife.bind(this, view);
        // Order matters: the presenter must exist before initListener, which calls it directly,
        // and initAPText writes to views that ButterKnife.bind has just filled.
        initializeInjection();
        initAPText();
        initListener();
        return view;
    }

    private void initListener() {
        mBtnResultLabel.setOnClickListener(view ->{
            mPresenter.clickResult(getContext());

        });
        mPower.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Also fires when setProgressPower moves the bar in code (fromUser false), so the
                // presenter hears back about values it set itself; the same holds for the other
                // bars.
                mPresenter.powerProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mVivacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mPresenter.vivacityProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mTannins.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mPresenter.tanninsProgressChange(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The evolution value starts at 50 before its listener is attached, so the presenter gets
        // it without any bar event, and the mirror thumb is sized to match. The bar is not laid
        // out yet, so its height is 0 and displayThumbCursor skips its height cap.
        mPresenter.evolutionProgressChange(50);
        displayThumbCursor(50);
        mEvolution.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mPresenter.evolutionProgressChange(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Returning true consumes every touch, so the user cannot drag this bar; its progress only
        // changes through setEvolutionSeekbarValue or enableProgressEvolution, and each change
        // resizes the thumb below.
        mSeekbarValueEvolution.setOnTouchListener((view, motionEvent) -> true);
        mSeekbarValueEvolution.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                displayThumbCursor(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Sizes the thumb of the read-only evolution bar from its progress. progress * 30 / 100 is
     * integer division done before scaling. With a 1080 px wide screen at density 3 (360 dp,
     * onePercent 3.6), progress 50 gives 15 * 3.6 = 54 px. Any progress from 0 to 3 gives 0, which
     * is raised to 1.
     */
    public void displayThumbCursor(int progress){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int widthPx = metrics.widthPixels;
        float density = metrics.density;
        float widthDp = widthPx / density;
        float onePercent = widthDp / 100;
        // thumb size grows with the progress, up to 30% of the screen width in dp
        int heightThumbInt = (int) (progress * 30 / 100 * onePercent);
        // The cap applies only once the bar is measured, since getHeight is 0 before layout; the
        // floor of 1 is needed because Bitmap.createBitmap rejects a width or height of 0.
        if(heightThumbInt > mSeekbarValueEvolution.getHeight() && mSeekbarValueEvolution.getHeight() != 0){
            heightThumbInt = mSeekbarValueEvolution.getHeight();
        }
        else if(heightThumbInt <= 0) {
            heightThumbInt = 1;
        }

        // Each call draws a fresh square thumb of the computed size from cursor_on.
        mSeekbarValueEvolution.setThumb(resizeImage(R.drawable.cursor_on,heightThumbInt,heightThumbInt));
        mSeekbarValueEvolution.invalidate();
    }


    /**
     * Draws the resource into a width-by-height bitmap and returns it as a drawable of that same
     * size. Both sizes must be at least 1.
     */
    public Drawable resizeImage(int resId, int width, int height) {

        // The bitmap is already width by height, so the scaling step keeps the same size.
        Bitmap imageBitmap = convertToBitmap(getResources().getDrawable(resId), width, height);
        return new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(imageBitmap, width, height, true));
    }

    /**
     * Stretches the drawable into a new ARGB_8888 bitmap of exactly the given size; setBounds
     * changes the bounds of the drawable passed in. A size of 0 makes createBitmap throw.
     */
    public Bitmap convertToBitmap(Drawable drawable, int widthPixels, int heightPixels) {
        Bitmap mutableBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mutableBitmap);
        drawable.setBounds(0, 0, widthPixels, heightPixels);
        drawable.draw(canvas);

        return mutableBitmap;
    }

    private void initializeInjection() {
        // Takes the wine repository from the application object; getActivity is non-null here
        // because this runs inside onCreateView.
        this.mPresenter = new ChartPresenter(this, ((MyOenoApplication)getActivity().getApplication()).getWineRepository());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to the fragment starts the presenter again.
        mPresenter.start(getContext());
    }

    @Override
    public void setChart(Integer power, Integer vivacity, Integer tannins, boolean checkboxPower, boolean checkboxTannins, boolean checkboxVivacity){

        // Skipped when the fragment is detached, as the presenter's first draw can land after the
        // user has left. Posting to the UI thread lets the presenter call this from any thread.
        if(getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            // no description text
            mChart.setBackgroundColor(Color.WHITE);
            mChart.getDescription().setEnabled(false);

            mChart.setHighlightPerTapEnabled(false);

            // smaller spiderweb
            mChart.setWebLineWidth(2f);
            mChart.setWebColor(Color.LTGRAY);

            // no web mesh
            mChart.setWebLineWidthInner(0f);
            mChart.setWebColorInner(Color.WHITE);
            mChart.setWebAlpha(100);

            mChart.setDrawWeb(true);

            // With touch and tap highlighting off, the only highlights shown are the three set
            // below.
            mChart.setTouchEnabled(false);

            // no legend
            Legend l = mChart.getLegend();
            l.setEnabled(false);


            /**
             * MarkerView shows text for selected items
             */
            MarkerView mv = new RadarMarkerView(getContext(), R.layout.radar_markerview);
            mv.setChartView(mChart); // For bounds control
            mChart.setMarker(mv); // Set the marker to the chart

            // set data
            setData(power,vivacity,tannins);

            // setData has just replaced the chart data, so the highlights are built afterwards
            // from the current checkbox states.
            ChartFragment.this.highlightPower = new Highlight(0f,  checkboxPower ? 0f : 1f , 0 );
            ChartFragment.this.highlightVivacity = new Highlight(1f,   checkboxVivacity? 0f : 1f , 0 );
            ChartFragment.this.highlightTannins = new Highlight(2f,   checkboxTannins? 0f : 1f , 0 );

            mChart.highlightValues(new Highlight[]{ highlightPower, highlightVivacity , highlightTannins});


            XAxis xAxis = mChart.getXAxis();
            xAxis.setTextSize(9f);
            xAxis.setYOffset(0f);
            xAxis.setXOffset(0f);
            xAxis.setValueFormatter(new IAxisValueFormatter() {

                // All labels are empty, so the axes show no text; the modulo keeps any index in
                // range, for example value 4 gives 4 % 3 = 1.
                private String[] mActivities = new String[] { "", "", "" };

                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return mActivities[(int) value % mActivities.length];
                }
            });
            xAxis.setTextColor(Color.WHITE);
            YAxis yAxis = mChart.getYAxis();
            yAxis.setLabelCount(3, false);
            yAxis.setTextSize(9f);
            // A fixed range of 0 to 120 keeps the scale the same whatever the values, so 60 sits
            // halfway from the center to the outer web.
            yAxis.setAxisMinimum(0f);
            yAxis.setAxisMaximum(120f);
            yAxis.setDrawLabels(false);
        });
    }

    @Override
    public void setProgressPower(int progress){
            // This is not posted to the UI thread the way setChart is, so the caller must already
            // be on it. The bar's listener then forwards the new value to the presenter.
            mPower.setProgress(progress);
    }

    @Override
    public void setProgressVivacity(int progress){
        mVivacity.setProgress(progress);
    }

    @Override
    public void setProgressTannins(int progress){
        mTannins.setProgress(progress);
    }

    @Override
    public void enableProgressPower(boolean enabled){
        mPower.setEnabled(enabled);
    }

    @Override
    public void enableProgressVivacity(boolean enabled){
        mVivacity.setEnabled(enabled);
    }

    @Override
    public void enableProgressTannins(boolean enabled){
        mTannins.setEnabled(enabled);
    }

    @Override
    public void setPowerValue(String value) {
        mValuePower.setText(value);
    }

    @Override
    public void setTanninsValue(String value) {
        mValueTannins.setText(value);
    }

    @Override
    public void setVivacityValue(String value) {
        mValueVivacity.setText(value);
    }

    private void setData(int power, int vivacity,  int tannins) {

        // A fresh list is made on each call, so old values never carry over.
        entries1 = new ArrayList<>();

        // NOTE: The order of the entries when being added to the entries array determines their position around the center of
        // the chart.
            entries1.add(new RadarEntry(power));
            entries1.add(new RadarEntry(vivacity));
            entries1.add(new RadarEntry(tannins));

        // The label is empty because the legend is disabled in setChart.
        set1 = new RadarDataSet(entries1, "");
        set1.setColor(Color.rgb(136, 23, 66));
        set1.setFillColor(Color.rgb(136, 23, 66));
        set1.setDrawFilled(true);
        set1.setFillAlpha(180);
        set1.setLineWidth(2f);
        set1.setDrawHighlightCircleEnabled(false);
        set1.setDrawHighlightIndicators(false);

        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        sets.add(set1);

        RadarData data = new RadarData(sets);
        data.setValueTextSize(8f);
        // Value texts are off, so the text size and color have no visible effect while this stays
        // false.
        data.setDrawValues(false);
        data.setValueTextColor(Color.WHITE);

        mChart.setData(data);
        mChart.invalidate();
    }

    @Override
    protected void initAPText() {
        mCheckboxPower.setText(APTextManager.stringForKey("chart_power"));
        mCheckboxVivacity.setText(APTextManager.stringForKey("chart_vivacity"));
        mCheckboxTannins.setText(APTextManager.stringForKey("chart_tanins"));
        mCheckboxEvolution.setText(APTextManager.stringForKey("chart_evolution"));
        mLabelPower.setText(APTextManager.stringForKey("chart_power"));
        mLabelVivacity.setText(APTextManager.stringForKey("chart_vivacity"));
        mLabelTannins.setText(APTextManager.stringForKey("chart_tanins"));
        mLabelEvolution.setText(APTextManager.stringForKey("chart_evolution"));
        mDescription.setText(APTextManager.stringForKey("search_style_cursor_title"));
    }

    @Override
    public void onBack() {
        // Finishes the host activity; when the fragment is detached it only logs.
        if(getActivity() != null){
            getActivity().finish();
        }else {
            Log.d("DEV", "ERROR");
        }
    }

    @OnClick(R.id.chart_checkbox_power)
    void onClickCheckPower(View view) {
        mPresenter.clickCheckPower(mCheckboxPower.isChecked());
    }

    @OnClick(R.id.chart_checkbox_tannins)
    void onClickCheckTannins(View view) {
        mPresenter.clickCheckTanins(mCheckboxTannins.isChecked());
    }

    @OnClick(R.id.chart_checkbox_vivacity)
    void onClickCheckVivacity(View view) {
        mPresenter.clickCheckVivacity(mCheckboxVivacity.isChecked());
    }

    @OnClick(R.id.chart_checkbox_evolution)
    void onClickCheckEvolution(View view) {
        mPresenter.clickCheckEvolution(mCheckboxEvolution.isChecked());
    }

    @Override
    public void setProgressEvolution(int progress) {
        mEvolution.setProgress(progress);
    }

    @Override
    public void enableProgressEvolution(boolean enabled) {
        // Both evolution bars follow the same enabled state.
        mEvolution.setEnabled(enabled);
        mSeekbarValueEvolution.setEnabled(enabled);
        if(enabled){
            // Enabling sets the cursor_on thumb at the size for 50, whatever the mirror bar's
            // progress is.
            displayThumbCursor(50);
        } else{
            // Progress goes back to 50 first because the bar's listener calls displayThumbCursor,
            // which would otherwise replace the disabled thumb drawn afterwards.
            mSeekbarValueEvolution.setProgress(50);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int widthPx = metrics.widthPixels;
            float density = metrics.density;
            float widthDp = widthPx / density;
            float onePercent = widthDp / 100;
            // 15 percent of the width in dp is the same size displayThumbCursor gives for 50 (50 *
            // 30 / 100 = 15); at 360 dp that is 54 px.
            float heightThumb = onePercent * 15;
            int heightThumbInt = (int)heightThumb;
            if(heightThumbInt > mSeekbarValueEvolution.getHeight() && mSeekbarValueEvolution.getHeight() != 0){
                heightThumbInt = mSeekbarValueEvolution.getHeight();
            }
            else if(heightThumbInt <= 0) {
                heightThumbInt = 1;
            }
            // circle_disable marks the disabled state in place of cursor_on.
            mSeekbarValueEvolution.setThumb(resizeImage(R.drawable.circle_disable,heightThumbInt,heightThumbInt));
            mSeekbarValueEvolution.invalidate();
        }

    }

    @Override
    public void setEvolutionValue(String value) {
        mValueEvolution.setText(value);
    }

    @Override
    public void setEvolutionSeekbarValue(int value) {
        // Moves only the mirror bar; its listener resizes the thumb to the new value.
        mSeekbarValueEvolution.setProgress(value);
    }

    @Override
    public void setButtonResultText(String value) {
        // Posted to the UI thread like setChart, and skipped when the fragment is detached.
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBtnResultLabel.setText(value);
                }
            });
        }
    }


    @Override
    public void errorDisconnect() {

    }

    @Override
    public void goToResultView(Integer power, Integer vivacity, Integer tannins, Integer evolution) {
        Intent intent = new Intent(getActivity(), SearchResultActivity.class);
        // The result screen gets the four values under these keys.
        intent.putExtra("power", power);
        intent.putExtra("vivacity", vivacity);
        intent.putExtra("tannins", tannins);
        intent.putExtra("evolution", evolution);
        startActivity(intent);
    }

    @Override
    public void goToWineView(WineModel wineModel){
        Intent intent = new Intent(getActivity(), WineSheetActiviy.class);
        // putExtra accepts WineModel only as a Parcelable or Serializable type; it is sent under
        // the key wine.
        intent.putExtra("wine", wineModel);
        startActivity(intent);
    }

    @Override
    public void loading(boolean loading){
        if(loading){
            // INVISIBLE keeps the label's space, so the button does not change size while the
            // loader shows. Like setProgressPower, this is not posted to the UI thread.
            mBtnResultLabel.setVisibility(View.INVISIBLE);
            mBtnResultLoader.setVisibility(View.VISIBLE);
        }else{
            mBtnResultLoader.setVisibility(View.GONE);
            mBtnResultLabel.setVisibility(View.VISIBLE);
        }
    }
}
