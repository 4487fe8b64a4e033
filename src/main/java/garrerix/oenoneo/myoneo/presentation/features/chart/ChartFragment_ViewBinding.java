/*
 * Connects each ChartFragment view field to the view with the matching id in source, and routes
 * clicks on the four checkboxes to the fragment's click handlers. The constructor runs on the UI
 * thread during ButterKnife.bind and sets every field before the fragment uses any of them. unbind
 * reverses both steps: it clears the fields and detaches the click listeners, and it can run only
 * once, after which the fragment's view fields are null.
 */
package garrerix.oenoneo.myoneo.presentation.features.chart;

import garrerix.oenoneo.myoneo.R;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.RadarChart;

public class ChartFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the binding as cleared.
   */
  private ChartFragment target;

  /**
   * The four checkbox views are kept here so unbind can remove their listeners after the
   * fragment's own fields are already nulled.
   */
  private View checkboxPowerView;
  private View checkboxTanninsView;
  private View checkboxVivacityView;
  private View checkboxEvolutionView;

  @UiThread
  public ChartFragment_ViewBinding(final ChartFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent from the layout or the view is not of
    // the given class, so the layout must hold each id with a matching type.
    target.mChart = Utils.findRequiredViewAsType(source, R.id.chart, "field 'mChart'", RadarChart.class);
    target.mVivacity = Utils.findRequiredViewAsType(source, R.id.chart_seekbar_vivacity, "field 'mVivacity'", SeekBar.class);
    target.mPower = Utils.findRequiredViewAsType(source, R.id.chart_seekbar_power, "field 'mPower'", SeekBar.class);
    target.mTannins = Utils.findRequiredViewAsType(source, R.id.chart_seekbar_tannins, "field 'mTannins'", SeekBar.class);
    // Each checkbox is looked up once as a plain view, then cast for the field and reused for the
    // click listener; the description names both field and method for the error message.
    view = Utils.findRequiredView(source, R.id.chart_checkbox_power, "field 'mCheckboxPower' and method 'onClickCheckPower'");
    target.mCheckboxPower = Utils.castView(view, R.id.chart_checkbox_power, "field 'mCheckboxPower'", CheckBox.class);
    checkboxPowerView = view;
    // DebouncingOnClickListener drops a click that arrives too soon after the previous one, then
    // calls the fragment handler with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckPower(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.chart_checkbox_tannins, "field 'mCheckboxTannins' and method 'onClickCheckTannins'");
    target.mCheckboxTannins = Utils.castView(view, R.id.chart_checkbox_tannins, "field 'mCheckboxTannins'", CheckBox.class);
    checkboxTanninsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckTannins(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.chart_checkbox_vivacity, "field 'mCheckboxVivacity' and method 'onClickCheckVivacity'");
    target.mCheckboxVivacity = Utils.castView(view, R.id.chart_checkbox_vivacity, "field 'mCheckboxVivacity'", CheckBox.class);
    checkboxVivacityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckVivacity(p0);
      }
    });
    // These value texts are written by setPowerValue, setTanninsValue and setVivacityValue.
    target.mValueTannins = Utils.findRequiredViewAsType(source, R.id.chart_value_tannins, "field 'mValueTannins'", TextView.class);
    target.mValueVivacity = Utils.findRequiredViewAsType(source, R.id.chart_value_vivacity, "field 'mValueVivacity'", TextView.class);
    target.mValuePower = Utils.findRequiredViewAsType(source, R.id.chart_value_power, "field 'mValuePower'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chart_checkbox_evolution, "field 'mCheckboxEvolution' and method 'onClickCheckEvolution'");
    target.mCheckboxEvolution = Utils.castView(view, R.id.chart_checkbox_evolution, "field 'mCheckboxEvolution'", CheckBox.class);
    checkboxEvolutionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckEvolution(p0);
      }
    });
    // The evolution bars and text views get no handlers here; ChartFragment sets their listeners
    // in initListener.
    target.mEvolution = Utils.findRequiredViewAsType(source, R.id.chart_seekbar_evolution, "field 'mEvolution'", SeekBar.class);
    target.mValueEvolution = Utils.findRequiredViewAsType(source, R.id.chart_value_evolution, "field 'mValueEvolution'", TextView.class);
    target.mSeekbarValueEvolution = Utils.findRequiredViewAsType(source, R.id.chart_seekbar_value_evolution, "field 'mSeekbarValueEvolution'", SeekBar.class);
    target.mLabelTannins = Utils.findRequiredViewAsType(source, R.id.chart_label_tannins, "field 'mLabelTannins'", TextView.class);
    target.mLabelVivacity = Utils.findRequiredViewAsType(source, R.id.chart_label_vivacity, "field 'mLabelVivacity'", TextView.class);
    target.mLabelPower = Utils.findRequiredViewAsType(source, R.id.chart_label_power, "field 'mLabelPower'", TextView.class);
    target.mLabelEvolution = Utils.findRequiredViewAsType(source, R.id.chart_label_evolution, "field 'mLabelEvolution'", TextView.class);
    target.mBtnResultLabel = Utils.findRequiredViewAsType(source, R.id.chart_btn_result_label, "field 'mBtnResultLabel'", TextView.class);
    target.mBtnResultLoader = Utils.findRequiredViewAsType(source, R.id.chart_btn_result_loader, "field 'mBtnResultLoader'", ProgressBar.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.chart_description, "field 'mDescription'", TextView.class);
  }

  /**
   * Clears target first, so a second call throws instead of nulling the fields twice.
   */
  @Override
  @CallSuper
  public void unbind() {
    ChartFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's hold on the view tree; fragment code that touches
    // them afterwards gets null.
    target.mChart = null;
    target.mVivacity = null;
    target.mPower = null;
    target.mTannins = null;
    target.mCheckboxPower = null;
    target.mCheckboxTannins = null;
    target.mCheckboxVivacity = null;
    target.mValueTannins = null;
    target.mValueVivacity = null;
    target.mValuePower = null;
    target.mCheckboxEvolution = null;
    target.mEvolution = null;
    target.mValueEvolution = null;
    target.mSeekbarValueEvolution = null;
    target.mLabelTannins = null;
    target.mLabelVivacity = null;
    target.mLabelPower = null;
    target.mLabelEvolution = null;
    target.mBtnResultLabel = null;
    target.mBtnResultLoader = null;
    target.mDescription = null;

    // Removing the listeners ends the views' references back to the fragment through the handlers.
    checkboxPowerView.setOnClickListener(null);
    checkboxPowerView = null;
    checkboxTanninsView.setOnClickListener(null);
    checkboxTanninsView = null;
    checkboxVivacityView.setOnClickListener(null);
    checkboxVivacityView = null;
    checkboxEvolutionView.setOnClickListener(null);
    checkboxEvolutionView = null;
  }
}
