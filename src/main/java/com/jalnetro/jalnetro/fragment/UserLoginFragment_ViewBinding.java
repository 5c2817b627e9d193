/*
 * Binds and releases the login fragment's view fields for ButterKnife. The constructor looks up
 * each required view by id in the given root view, casts it to the field's type and assigns it to
 * the fragment; it fails if a view is missing or of another type. unbind sets the same fields back
 * to null and drops its reference to the fragment, so a second call throws IllegalStateException.
 */
package com.jalnetro.jalnetro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomTextView;

public class UserLoginFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it becomes null once unbind has run, and that is how a repeated
   * unbind is detected.
   */
  private UserLoginFragment target;

  @UiThread
  public UserLoginFragment_ViewBinding(UserLoginFragment target, View source) {
    this.target = target;

    // The description string names the field, so a failed lookup can report which binding broke.
    target.mAuthButton = Utils.findRequiredViewAsType(source, R.id.authButton, "field 'mAuthButton'", LoginButton.class);
    target.mNameEt = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_name_et, "field 'mNameEt'", EditText.class);
    target.mEmailEt = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_email_et, "field 'mEmailEt'", EditText.class);
    target.mPasswordEt = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_password_et, "field 'mPasswordEt'", EditText.class);
    target.mUserLoginBtn = Utils.findRequiredViewAsType(source, R.id.user_login_button, "field 'mUserLoginBtn'", CustomButton.class);
    target.mIHaveAccBtn = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_create_acc_tv, "field 'mIHaveAccBtn'", CustomTextView.class);
    target.byCreatingAccountTextView = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_by_creating_account, "field 'byCreatingAccountTextView'", CustomTextView.class);
    target.mOldWaySpace = Utils.findRequiredViewAsType(source, R.id.old_fashioned_way_space, "field 'mOldWaySpace'", LinearLayout.class);
    target.loginPageSv = Utils.findRequiredViewAsType(source, R.id.scrollViewLogin, "field 'loginPageSv'", ScrollView.class);
    target.mGuestUserTv = Utils.findRequiredViewAsType(source, R.id.user_login_fragment_guest_user_tv, "field 'mGuestUserTv'", CustomTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field cleared before the views are nulled, so the
    // first call finishes normally and any later call fails the check.
    UserLoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAuthButton = null;
    target.mNameEt = null;
    target.mEmailEt = null;
    target.mPasswordEt = null;
    target.mUserLoginBtn = null;
    target.mIHaveAccBtn = null;
    target.byCreatingAccountTextView = null;
    target.mOldWaySpace = null;
    target.loginPageSv = null;
    target.mGuestUserTv = null;
  }
}
