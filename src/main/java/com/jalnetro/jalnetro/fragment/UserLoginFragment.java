/*
 * Runs a login screen that signs a user in with either email and password or Facebook, then moves
 * on to the screen the application has stored as next. Both paths end in doUserLogin, which hashes
 * the password and sends a LoginUserBean on an I/O thread. It receives the UserInfoBean on the
 * main thread; a response with a token is saved through ProfileUtils, and any other outcome shows
 * an error dialog. The fields mEmail, mName and mFacebookSignUp are set before the request and
 * read when the response arrives. The screen starts in sign-up mode with a name field, and tapping
 * the account link switches it to sign-in mode by hiding that field.
 */
package com.jalnetro.jalnetro.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.jalnetro.jalnetro.R;
import com.jalnetro.jalnetro.beans.LoginUserBean;
import com.jalnetro.jalnetro.beans.UserInfoBean;
import com.jalnetro.jalnetro.listeners.OnBackButtonPressedListener;
import com.jalnetro.jalnetro.network.NetworkService;
import com.jalnetro.jalnetro.other.AnalyticsHelper;
import com.jalnetro.jalnetro.other.FragmentOptions;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.IWaiterFonts;
import com.jalnetro.jalnetro.other.MixpanelHelper;
import com.jalnetro.jalnetro.other.ProfileUtils;
import com.jalnetro.jalnetro.other.Util;
import com.jalnetro.jalnetro.views.CustomButton;
import com.jalnetro.jalnetro.views.CustomTextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Registered as the Facebook login button's callback, so onSuccess, onCancel and onError here
 * receive the Facebook result once onActivityResult forwards it.
 */
public class UserLoginFragment extends BaseFragment implements OnBackButtonPressedListener, FacebookCallback<LoginResult> {

    private static final String TAG = "UserLoginFragment";

    @BindView(R.id.user_login_fragment_name_et)
    EditText mNameEt;

    @BindView(R.id.user_login_fragment_email_et)
    EditText mEmailEt;

    @BindView(R.id.user_login_fragment_password_et)
    EditText mPasswordEt;

    @BindView(R.id.user_login_button)
    CustomButton mUserLoginBtn;

    @BindView(R.id.user_login_fragment_create_acc_tv)
    CustomTextView mIHaveAccBtn;

    @BindView(R.id.user_login_fragment_by_creating_account)
    CustomTextView byCreatingAccountTextView;

    @BindView(R.id.old_fashioned_way_space)
    LinearLayout mOldWaySpace;

    @BindView(R.id.scrollViewLogin)
    ScrollView loginPageSv;

    @BindView(R.id.user_login_fragment_guest_user_tv)
    CustomTextView mGuestUserTv;

    @BindView(R.id.authButton)
    LoginButton mAuthButton;

    /**
     * Email of the login in progress; it is copied onto the response bean, so the saved profile
     * takes its email from here rather than from the server.
     */
    private String mEmail;
    /**
     * Read by doUserLogin when it builds the request bean, so each caller must set it before
     * calling.
     */
    private String mName;

    /**
     * Tells ProfileUtils whether the saved user came from Facebook; the email button resets it to
     * false before logging in.
     */
    private boolean mFacebookSignUp = false;

    private Unbinder unbinder;

    /**
     * Returns the form to sign-up mode with empty fields, then goes back to the fragment the
     * application recorded as previous.
     */
    @Override
    public void onBackButtonPressed() {
        // clear all fields
        mEmailEt.setText("");
        mPasswordEt.setText("");
        mNameEt.setVisibility(View.VISIBLE);
        mNameEt.setText("");
        getApplication().setNeedShowOverviewScreen(true);
        getMainActivity().selectFragment(getApplication().getPreviousFragmentId());
    }

    public static UserLoginFragment newInstance() {
        UserLoginFragment f = new UserLoginFragment();
        Bundle bdl = new Bundle();
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IWLogs.d(TAG, "onCreateView called");
        sendCrashliticLog("UserLoginFragment onCreateView called");
        View rootView = inflater.inflate(R.layout.user_login_fragment_layout, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Created with each view so that doUserLogin has a container to add its network
        // subscription to.
        subscriptions = new CompositeSubscription();

        Typeface mDaxCompactRegular = IWaiterFonts.get(getActivity()).getDaxCompactRegular();
        mEmailEt.setTypeface(mDaxCompactRegular);
        mNameEt.setTypeface(mDaxCompactRegular);
        // With state saving off, the name field does not restore old text, for example after
        // sign-in mode has cleared and hidden it.
        mNameEt.setSaveEnabled(false);

        TextView mUseSocNetsTv = (TextView) rootView.findViewById(R.id.user_login_use_social_ne);
        mUseSocNetsTv.setTypeface(mDaxCompactRegular);

        TextView mNeverShareTv = (TextView) rootView.findViewById(R.id.user_login_never_share);
        mNeverShareTv.setTypeface(mDaxCompactRegular);

        TextView mOldWayTv = (TextView) rootView.findViewById(R.id.user_login_old_way);
        mOldWayTv.setTypeface(mDaxCompactRegular);

        mPasswordEt.setTypeface(mDaxCompactRegular);
        // Switches the form to sign-in mode: it relabels the button, hides this link and shows the
        // old-way block, then hides and clears the name field and forces the keyboard open on the
        // email field.
        mIHaveAccBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUserLoginBtn.setText(getString(R.string.user_login_sign_in));
                mIHaveAccBtn.setVisibility(View.GONE);
                mOldWaySpace.setVisibility(View.VISIBLE);
                // Both changes are posted, so they run from the views' message queues after this
                // click handler has returned.
                loginPageSv.post(new Runnable() {
                    @Override
                    public void run() {
                        mNameEt.setVisibility(View.GONE);
                        mNameEt.setText("");
                    }
                });

                mEmailEt.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInputFromWindow(mEmailEt.getApplicationWindowToken(),
                                InputMethodManager.SHOW_FORCED, 0);
                        mEmailEt.requestFocus();
                    }
                });

            }
        });

        mUserLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order and only focus the first field that fails. The name must
                // be non-empty only while it is visible, and the email needs at least two
                // characters, so a one-character email such as "a" is refocused. The password
                // needs at least one character.
                closeKeyboard();
                if (mNameEt.getText().length() < 1 && mNameEt.getVisibility() != View.GONE) {
                    mNameEt.requestFocus();
                } else if (mEmailEt.getText().length() <= 1) {
                    mEmailEt.requestFocus();
                } else if (mEmailEt.getText().length() > 1 && mPasswordEt.getText().length() < 1) {
                    mPasswordEt.requestFocus();
                }
                else {
                    mEmail = mEmailEt.getText().toString();
                    mName = mNameEt.getText().toString();
                    // The account link stays visible only in sign-up mode, so its visibility
                    // decides whether the event reports a new or an existing user.
                    AnalyticsHelper.getInstance(getMainActivity()).logEvent("Login screen", "Type", mIHaveAccBtn.getVisibility() == View.VISIBLE ? "New user" : "Existing user");
                    MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Login");

                    mFacebookSignUp = false;
                    // Email login passes null Facebook names, so doUserLogin leaves those bean
                    // fields unset.
                    doUserLogin(mEmailEt.getText().toString(), mPasswordEt.getText().toString(), null, null);
                }
            }
        });

        // guest ordering is offered only when heading to one of these fragments
        if (getApplication().getNextFragmentId() == FragmentOptions.ID_DELIVERY_TAKEAWAY_FRAGMENT ||
                getApplication().getNextFragmentId() == FragmentOptions.ID_SHOW_NEW_ORDER_FRAGMENT ||
                getApplication().getNextFragmentId() == FragmentOptions.ID_CONTACT_INFORMATION_FRAGMENT) {
            mGuestUserTv.setVisibility(View.VISIBLE);
        } else {
            mGuestUserTv.setVisibility(View.GONE);
        }

        mGuestUserTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactInfoFragment();
            }
        });

        initByCreatingAccountTextView(rootView);
        setupFonts();

        // The email permission is requested because onFacebookProfileObtained rejects any profile
        // that has no email.
        mAuthButton.setReadPermissions(Arrays.asList("public_profile", "email"));
        // setFragment makes the login activity result come back to this fragment's
        // onActivityResult.
        mAuthButton.setFragment(this);
        mAuthButton.registerCallback(getMainActivity().getCallbackManager(), this);

        return rootView;
    }

    /**
     * Sets the guest-order flag on the application before switching to the contact information
     * fragment.
     */
    private void showContactInfoFragment() {
        getApplication().setGuestWantsMakeOrder(true);
        getMainActivity().selectFragment(FragmentOptions.ID_CONTACT_INFORMATION_FRAGMENT);
    }

    private void setupFonts() {
        Typeface daxCompactRegular = IWaiterFonts.get(getContext()).getDaxCompactRegular();
        mNameEt.setTypeface(daxCompactRegular);
        mEmailEt.setTypeface(daxCompactRegular);
        mPasswordEt.setTypeface(daxCompactRegular);
    }

    // FACEBOOK LOGIN

    @Override
    public void onSuccess(LoginResult loginResult) {
        IWLogs.i(TAG, "Facebook login success");
        getFacebookUser(loginResult.getAccessToken());
    }

    /**
     * Requests the signed-in user's own profile asynchronously, limited to the listed fields, and
     * passes the JSON to onFacebookProfileObtained. That JSON may be null. The analytics events
     * are logged after the handler runs, whatever its outcome.
     */
    private void getFacebookUser(AccessToken access_token) {

        // Request Me information from facebook
        GraphRequest request = GraphRequest.newMeRequest(access_token,
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                            onFacebookProfileObtained(jsonObject);


                        AnalyticsHelper.getInstance(getMainActivity()).logEvent("Login screen", "Type", "Facebook login");
                        MixpanelHelper.getInstance(getContext()).logEventWithoutProps("Login Facebook");
                    }
                });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,first_name,last_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Turns a Facebook profile into an ordinary login. The password is fixed text placed around
     * the Facebook id, so one account always yields the same password. The name comes from the
     * saved "name" preference unless that holds the default "null"; in that case first and last
     * name are joined with a space. Every failure path logs out of Facebook, and only a missing or
     * empty email also shows a dialog.
     */
    private void onFacebookProfileObtained(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                if (jsonObject.has("email") && !TextUtils.isEmpty(jsonObject.getString("email"))) {
                    String pass = "<salt-prefix>" + jsonObject.getString("id") + "<salt-suffix>";
                    Log.d(TAG, "onFacebookProfileObtained");
                    String email = jsonObject.getString("email");
                    String fbFirstName = jsonObject.getString("first_name");
                    String fbLastName = jsonObject.getString("last_name");
                    mEmail = email;
                    String preferncesName = getActivity().getPreferences(Context.MODE_PRIVATE).getString("name", "null");
                    if (preferncesName.equals("null")) {
                        mName = fbFirstName + " " + fbLastName;
                    } else {
                        mName = preferncesName;
                    }
                    doUserLogin(email, pass, fbFirstName, fbLastName);
                    // Set after doUserLogin returns; the flag is read only when the response
                    // reaches onUserLoginResponseReceived.
                    mFacebookSignUp = true;
                } else {
                    callFacebookLogout();
                    Util.showDialog(getString(R.string.user_login_sign_in_error_dialog_title), getString(R.string.user_login_facebook_no_email), getActivity(), null, getString(R.string.dialog_btn_ok_cap), null, null);
                }
            } else {
                callFacebookLogout();
                IWLogs.e(TAG, "Could not obtain facebook user profile");
            }
        } catch (Exception e) {
            callFacebookLogout();
            IWLogs.e(TAG, "Could not obtain facebook user profile");
            e.printStackTrace();
        }
    }

    @Override
    public void onCancel() {
        IWLogs.w(TAG, "Facebook login canceled");
    }

    @Override
    public void onError(FacebookException e) {
        IWLogs.w(TAG, "Facebook login failed");
        e.printStackTrace();
    }

    // END FACEBOOK LOGIN
    private void initByCreatingAccountTextView(View rootView) {
        String termsAndConditions = getString(R.string.user_login_terms_and_conditions);
        String privacyPolicy = getString(R.string.user_login_privacy_policy);
        byCreatingAccountTextView.setText(getString(R.string.user_login_by_creating_account, termsAndConditions, privacyPolicy));
        Linkify.addLinks(byCreatingAccountTextView, Pattern.compile(termsAndConditions),
                "http://restaurant-app.example/terms-and-conditions");
        Linkify.addLinks(byCreatingAccountTextView, Pattern.compile(privacyPolicy),
                "http://restaurant-app.example/privacy");
    }

    /**
     * Shows the progress bar only while the fragment is attached, then sends the login. The bean
     * carries the MD5 hex of the password, the password itself, the current mName and the family
     * id. That id is parsed from a string resource and throws NumberFormatException if the
     * resource is not a number. The call runs on the I/O scheduler and delivers its result on the
     * main thread.
     */
    private void doUserLogin(String email, String password, String fbFirstName, String fbLastName) {
        if (isAdded()) {
            getMainActivity().showProgressBar();
        }

        final LoginUserBean loginUserBean = new LoginUserBean(email, getMD5(password), password, mName, Integer.parseInt(getString(R.string.family_id)));

        if (fbFirstName != null) {
            loginUserBean.setFbFirstName(fbFirstName);
        }
        if (fbLastName != null) {
            loginUserBean.setFbLastName(fbLastName);
        }

        subscriptions.add(NetworkService.getInstance(getContext())

                .loginUser(loginUserBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<UserInfoBean>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        showLoginErrorDialog();
                    }

                    @Override
                    public void onNext(UserInfoBean userInfoBean) {
                        if (isAdded()) {
                            getMainActivity().hideProgressBar();
                        }
                        onUserLoginResponseReceived(userInfoBean);
                    }
                }));
    }

    /**
     * Returns the lowercase hex MD5 of the input's bytes in the platform default charset, or an
     * empty string if MD5 is unavailable.
     */
    private static String getMD5(String input) {
        String md5 = "";

        try {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Update input string in message digest
            digest.update(input.getBytes());

            //Converts message digest value in base 16 (hex)
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF keeps negative bytes positive, so byte -1 becomes 255 and
                // gives "ff" rather than "ffffffff". Byte 10 gives "a", which the loop below pads
                // to "0a". Every byte therefore adds two digits, and the 16-byte digest becomes 32
                // characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            md5 = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * A null bean or an empty token counts as a failed login. Otherwise the typed or Facebook
     * email replaces the bean's email before the bean is saved and the screen moves on.
     */
    private void onUserLoginResponseReceived(final UserInfoBean userInfoBean) {
        if (userInfoBean == null || userInfoBean.getToken().isEmpty()) {
            showLoginErrorDialog();
        } else {
            userInfoBean.setEmail(mEmail);
            ProfileUtils.saveUserByUserLogin2Response(getActivity(), userInfoBean, mFacebookSignUp, true);
            goToTheNextFragment();
        }
    }

    private void showLoginErrorDialog() {
        Util.showDialog(getString(R.string.user_login_sign_in_error_dialog_title), getString(R.string.user_login_sign_in_error_dialog_content), getActivity(),
                null, getString(R.string.dialog_btn_ok_cap), null, null);
    }

    /**
     * Clears the credentials before switching to the fragment the application stored as next.
     */
    private void goToTheNextFragment() {
        mEmailEt.setText("");
        mPasswordEt.setText("");
        getMainActivity().selectFragment(getApplication().getNextFragmentId());
    }

    public void callFacebookLogout() {
        LoginManager.getInstance().logOut();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        IWLogs.e(TAG, "onResume() was called!");
        super.onResume();
    }

    @Override
    public void onPause() {
        // Hides the keyboard for both text fields whenever the screen is paused.
        super.onPause();
        Util.hideKeyboard(getActivity(), mEmailEt);
        Util.hideKeyboard(getActivity(), mPasswordEt);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to the activity's CallbackManager is what delivers the Facebook login result
        // to onSuccess, onCancel or onError.
        getMainActivity().getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        sendCrashliticLog("UserLoginFragment onDestroyView called");
        // Unbinding sets every bound view field of this fragment to null.
        unbinder.unbind();
    }
}
