/*
 * Connects a PickUpTimeFragment to its views: the constructor finds five views under source and
 * stores them in the fragment's fields, and unbind sets those fields back to null.
 */
package com.jalnetro.jalnetro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;

/**
 * Binds the pick-up time views by id; ButterKnife.bind finds this class by the fragment's name.
 */
public class PickUpTimeFragment_ViewBinding implements Unbinder {
  private PickUpTimeFragment target;

  @UiThread
  public PickUpTimeFragment_ViewBinding(PickUpTimeFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view has another class; the
    // quoted text names the field in that error.
    target.chooseTimeTv = Utils.findRequiredViewAsType(source, R.id.choose_time_tv, "field 'chooseTimeTv'", TextView.class);
    target.pickUpTimeTitle = Utils.findRequiredViewAsType(source, R.id.pick_up_time_title, "field 'pickUpTimeTitle'", TextView.class);
    target.pickUpTimeSelectTv = Utils.findRequiredViewAsType(source, R.id.pick_up_time_select_tv, "field 'pickUpTimeSelectTv'", TextView.class);
    target.pickUpTimePicker = Utils.findRequiredViewAsType(source, R.id.pick_up_time_picker, "field 'pickUpTimePicker'", TimePicker.class);
    target.chooseTimeLl = Utils.findRequiredViewAsType(source, R.id.choose_asap_time_ll, "field 'chooseTimeLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PickUpTimeFragment target = this.target;
    // A second unbind finds null here and throws instead of clearing the fields again; target is
    // cleared before the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chooseTimeTv = null;
    target.pickUpTimeTitle = null;
    target.pickUpTimeSelectTv = null;
    target.pickUpTimePicker = null;
    target.chooseTimeLl = null;
  }
}
