/*
 * Wires the views of an inflated contact-information layout into ContactInformationFragment's
 * fields by resource id, and later nulls them again. The constructor looks up each id under source
 * and casts it to the requested widget type, covering name, address, floor, telephone, distance
 * warnings, a postcode-mode block, the validate button and progress bar, surname, email and phone.
 * unbind reverses every assignment and drops the held fragment. It may run only once per binding
 * instance.
 */
package com.jalnetro.jalnetro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalnetro.jalnetro.R;

public class ContactInformationFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; null afterwards marks this binding as spent.
   */
  private ContactInformationFragment target;

  /**
   * UiThread marks that this must be called on the main thread, where views may be touched.
   */
  @UiThread
  public ContactInformationFragment_ViewBinding(ContactInformationFragment target, View source) {
    // Kept so unbind can later reach and clear the same fragment's fields.
    this.target = target;

    // Each lookup throws, naming the quoted field in its message, if the id is absent under source
    // or the found view is not of the requested class. A layout missing any of these ids therefore
    // fails here at bind time rather than later with a null field.
    target.mDeliveryAddressTitleTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_title_tv, "field 'mDeliveryAddressTitleTv'", TextView.class);
    target.mDeliveryAddressNameTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_name_tv, "field 'mDeliveryAddressNameTv'", TextView.class);
    target.mDeliveryAddressNameEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_name_et, "field 'mDeliveryAddressNameEt'", EditText.class);
    target.mNameWarningTv = Utils.findRequiredViewAsType(source, R.id.name_warning_tv, "field 'mNameWarningTv'", TextView.class);
    target.mDeliveryAddressAddressTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_address_tv, "field 'mDeliveryAddressAddressTv'", TextView.class);
    target.mDeliveryAddressCheckedIcon = Utils.findRequiredViewAsType(source, R.id.delivery_address_checked_icon, "field 'mDeliveryAddressCheckedIcon'", ImageView.class);
    // Cast to TextView, so this field's declared type must accept a plain TextView.
    target.mDeliveryZoneAddressEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_address_et, "field 'mDeliveryZoneAddressEt'", TextView.class);
    target.mAddressWarningTv = Utils.findRequiredViewAsType(source, R.id.address_warning_tv, "field 'mAddressWarningTv'", TextView.class);
    target.mDeliveryAddressFloorLabelTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_floor_tv, "field 'mDeliveryAddressFloorLabelTv'", TextView.class);
    target.mDeliveryAddressFloorEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_floor_et, "field 'mDeliveryAddressFloorEt'", EditText.class);
    target.mDeliveryAddressTelephoneLabelTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_telephone_tv, "field 'mDeliveryAddressTelephoneLabelTv'", TextView.class);
    // Bound as AutoCompleteTextView, so the field can use that widget's suggestion methods as well
    // as EditText ones.
    target.mDeliveryAddressTelephoneEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_telephone_et, "field 'mDeliveryAddressTelephoneEt'", AutoCompleteTextView.class);
    target.mTelephoneWarningTv = Utils.findRequiredViewAsType(source, R.id.telephone_warning_tv, "field 'mTelephoneWarningTv'", TextView.class);
    // These lookups bind the distance-related texts, the open/close ImageView and three
    // LinearLayout containers; every id is required just like the ones above.
    target.mAddressFarAwayWarning = Utils.findRequiredViewAsType(source, R.id.address_far_away_warning, "field 'mAddressFarAwayWarning'", TextView.class);
    target.mDeliveryAddressMaximumDistance = Utils.findRequiredViewAsType(source, R.id.delivery_address_maximum_distance, "field 'mDeliveryAddressMaximumDistance'", TextView.class);
    target.mDeliveryAddressYourDistance = Utils.findRequiredViewAsType(source, R.id.delivery_address_your_distance, "field 'mDeliveryAddressYourDistance'", TextView.class);
    target.mWarningMessageOpenClose = Utils.findRequiredViewAsType(source, R.id.warning_message_open_close, "field 'mWarningMessageOpenClose'", ImageView.class);
    target.mDistanceInfoLL = Utils.findRequiredViewAsType(source, R.id.distanceInfoLL, "field 'mDistanceInfoLL'", LinearLayout.class);
    target.mWarningLl = Utils.findRequiredViewAsType(source, R.id.warningLl, "field 'mWarningLl'", LinearLayout.class);
    target.mZoneBaseLl = Utils.findRequiredViewAsType(source, R.id.zoneBaseLl, "field 'mZoneBaseLl'", LinearLayout.class);
    // The postcode-mode lookups bind their own address and telephone inputs as
    // AutoCompleteTextView, next to a plain EditText for the postcode itself.
    target.mDeliveryAddressAddressPostcodeModeTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_address_postcode_mode_tv, "field 'mDeliveryAddressAddressPostcodeModeTv'", TextView.class);
    target.mDeliveryAddressPostcodeModeEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_address_postcode_mode_et, "field 'mDeliveryAddressPostcodeModeEt'", AutoCompleteTextView.class);
    target.mAddressPostcodeModeLl = Utils.findRequiredViewAsType(source, R.id.addressPostcodeModeLl, "field 'mAddressPostcodeModeLl'", LinearLayout.class);
    target.mDeliveryAddressPostcodeTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_postcode_tv, "field 'mDeliveryAddressPostcodeTv'", TextView.class);
    target.mDeliveryAddressPostcodeEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_postcode_et, "field 'mDeliveryAddressPostcodeEt'", EditText.class);
    target.mDeliveryAddressTelephonePostcodeModeTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_telephone_postcode_mode_tv, "field 'mDeliveryAddressTelephonePostcodeModeTv'", TextView.class);
    target.mDeliveryAddressTelephonePostcodeModeEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_telephone_postcode_mode_et, "field 'mDeliveryAddressTelephonePostcodeModeEt'", AutoCompleteTextView.class);
    target.mPostcodeBaseLl = Utils.findRequiredViewAsType(source, R.id.postcodeBaseLl, "field 'mPostcodeBaseLl'", LinearLayout.class);
    target.mDeliveryAddressProgressBar = Utils.findRequiredViewAsType(source, R.id.delivery_address_progress_bar, "field 'mDeliveryAddressProgressBar'", ProgressBar.class);
    // Cast to Button, so the field's declared type must accept a Button.
    target.mDeliveryAddressValidateTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_validate_tv, "field 'mDeliveryAddressValidateTv'", Button.class);
    // Surname, email and phone are each bound as a container, a label, an input and a warning
    // text, in that order of kinds.
    target.mSurnameLl = Utils.findRequiredViewAsType(source, R.id.surnameLl, "field 'mSurnameLl'", LinearLayout.class);
    target.mDeliveryAddressSurnameTv = Utils.findRequiredViewAsType(source, R.id.delivery_address_surname_tv, "field 'mDeliveryAddressSurnameTv'", TextView.class);
    target.mDeliveryAddressSurnameEt = Utils.findRequiredViewAsType(source, R.id.delivery_address_surname_et, "field 'mDeliveryAddressSurnameEt'", EditText.class);
    target.mSurnameWarningTv = Utils.findRequiredViewAsType(source, R.id.surname_warning_tv, "field 'mSurnameWarningTv'", TextView.class);
    target.mEmailTv = Utils.findRequiredViewAsType(source, R.id.email_tv, "field 'mEmailTv'", TextView.class);
    target.mEmailEt = Utils.findRequiredViewAsType(source, R.id.email_et, "field 'mEmailEt'", EditText.class);
    target.mEmailWarningTv = Utils.findRequiredViewAsType(source, R.id.email_warning_tv, "field 'mEmailWarningTv'", TextView.class);
    target.mEmailLl = Utils.findRequiredViewAsType(source, R.id.emailLl, "field 'mEmailLl'", LinearLayout.class);
    target.mPhoneTv = Utils.findRequiredViewAsType(source, R.id.phone_tv, "field 'mPhoneTv'", TextView.class);
    target.mPhoneEt = Utils.findRequiredViewAsType(source, R.id.phone_et, "field 'mPhoneEt'", EditText.class);
    target.mPhoneWarningTv = Utils.findRequiredViewAsType(source, R.id.phone_warning_tv, "field 'mPhoneWarningTv'", TextView.class);
    target.mPhoneLl = Utils.findRequiredViewAsType(source, R.id.phoneLl, "field 'mPhoneLl'", LinearLayout.class);
  }

  /**
   * CallSuper requires any overriding subclass to call this, so the fragment fields still get
   * cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so this.target can be nulled before the fields are cleared.
    ContactInformationFragment target = this.target;
    // A second call fails loudly with IllegalStateException rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the old view tree be garbage collected while the fragment
    // object lives on. Any fragment code touching these fields after unbind sees null.
    target.mDeliveryAddressTitleTv = null;
    target.mDeliveryAddressNameTv = null;
    target.mDeliveryAddressNameEt = null;
    target.mNameWarningTv = null;
    target.mDeliveryAddressAddressTv = null;
    target.mDeliveryAddressCheckedIcon = null;
    target.mDeliveryZoneAddressEt = null;
    target.mAddressWarningTv = null;
    target.mDeliveryAddressFloorLabelTv = null;
    target.mDeliveryAddressFloorEt = null;
    target.mDeliveryAddressTelephoneLabelTv = null;
    target.mDeliveryAddressTelephoneEt = null;
    target.mTelephoneWarningTv = null;
    target.mAddressFarAwayWarning = null;
    target.mDeliveryAddressMaximumDistance = null;
    target.mDeliveryAddressYourDistance = null;
    target.mWarningMessageOpenClose = null;
    target.mDistanceInfoLL = null;
    target.mWarningLl = null;
    target.mZoneBaseLl = null;
    target.mDeliveryAddressAddressPostcodeModeTv = null;
    target.mDeliveryAddressPostcodeModeEt = null;
    target.mAddressPostcodeModeLl = null;
    target.mDeliveryAddressPostcodeTv = null;
    target.mDeliveryAddressPostcodeEt = null;
    target.mDeliveryAddressTelephonePostcodeModeTv = null;
    target.mDeliveryAddressTelephonePostcodeModeEt = null;
    target.mPostcodeBaseLl = null;
    target.mDeliveryAddressProgressBar = null;
    target.mDeliveryAddressValidateTv = null;
    target.mSurnameLl = null;
    target.mDeliveryAddressSurnameTv = null;
    target.mDeliveryAddressSurnameEt = null;
    target.mSurnameWarningTv = null;
    target.mEmailTv = null;
    target.mEmailEt = null;
    target.mEmailWarningTv = null;
    target.mEmailLl = null;
    target.mPhoneTv = null;
    target.mPhoneEt = null;
    target.mPhoneWarningTv = null;
    target.mPhoneLl = null;
  }
}
