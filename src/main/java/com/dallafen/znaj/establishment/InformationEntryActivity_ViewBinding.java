/*
 * Wires an InformationEntryActivity to its layout: the constructor looks up eight views into the
 * activity's fields, attaches click handlers to three views, and unbind reverses both. Every
 * handler forwards to the activity's single onViewClicked, which must then tell the three views
 * apart by id. The three clickable views are kept in fields here only so unbind can detach their
 * listeners, and unbind may run once per binding.
 */
package com.dallafen.znaj.establishment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallafen.znaj.R;

public class InformationEntryActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the binding as already cleared.
   */
  private InformationEntryActivity target;

  private View informationAddressView;
  private View titleBackView;
  private View informationDetermineView;

  @UiThread
  public InformationEntryActivity_ViewBinding(InformationEntryActivity target) {
    // Uses the window's decor view as the search root, so lookups cover all content the activity
    // has set; setContentView must have run before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InformationEntryActivity_ViewBinding(final InformationEntryActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field if the id is absent or the view
    // has another type, rather than leaving a null field.
    target.titleName = Utils.findRequiredViewAsType(source, R.id.title_name, "field 'titleName'", TextView.class);
    target.informationAreaTxt = Utils.findRequiredViewAsType(source, R.id.information_area_txt, "field 'informationAreaTxt'", EditText.class);
    target.informationDoorplateTxt = Utils.findRequiredViewAsType(source, R.id.information_doorplate_txt, "field 'informationDoorplateTxt'", EditText.class);
    target.informationNameTxt = Utils.findRequiredViewAsType(source, R.id.information_name_txt, "field 'informationNameTxt'", EditText.class);
    target.informationPhoneTxt = Utils.findRequiredViewAsType(source, R.id.information_phone_txt, "field 'informationPhoneTxt'", EditText.class);
    target.informationPropertyTxt = Utils.findRequiredViewAsType(source, R.id.information_property_txt, "field 'informationPropertyTxt'", TextView.class);
    target.informationPropertySpinner = Utils.findRequiredViewAsType(source, R.id.information_property_spinner, "field 'informationPropertySpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.information_address_txt, "field 'informationAddressTxt' and method 'onViewClicked'");
    target.informationAddressTxt = Utils.castView(view, R.id.information_address_txt, "field 'informationAddressTxt'", TextView.class);
    informationAddressView = view;
    // The debouncing listener keeps a quick double tap from calling onViewClicked twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_back, "method 'onViewClicked'");
    titleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.information_determine_but, "method 'onViewClicked'");
    informationDetermineView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InformationEntryActivity target = this.target;
    // A second unbind call fails here instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleName = null;
    target.informationAreaTxt = null;
    target.informationDoorplateTxt = null;
    target.informationNameTxt = null;
    target.informationPhoneTxt = null;
    target.informationPropertyTxt = null;
    target.informationPropertySpinner = null;
    target.informationAddressTxt = null;

    // Detaching the listeners drops the references to the activity that the views hold through the
    // anonymous classes.
    informationAddressView.setOnClickListener(null);
    informationAddressView = null;
    titleBackView.setOnClickListener(null);
    titleBackView = null;
    informationDetermineView.setOnClickListener(null);
    informationDetermineView = null;
  }
}
