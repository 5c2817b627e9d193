/*
 * Static helpers shared across the app: styled alert dialogs, soft keyboard control, price and
 * cent conversions, clock-time parsing and formatting, device info for request parameters, and
 * small text and unit conversions. The dialog methods share one slot, ANY_DIALOG. Each builder
 * dismisses whatever dialog the slot holds before showing its own, and some builders store their
 * new dialog there so that a later builder or hideAnyDialogs can close it. Standard dialog views
 * are styled only after show(), because the message and button views can be looked up only once
 * the dialog is shown. Times of day are handled as milliseconds from midnight in GMT, so parseTime
 * and millisTimeToStr convert "HH:mm" in opposite directions.
 */
package com.jalnetro.jalnetro.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnetro.jalnetro.BuildConfig;
import com.jalnetro.jalnetro.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Has only static members; the dialog methods read and write the shared ANY_DIALOG field.
 */
public final class Util {

    /**
     * Returns without doing anything when the view or context is null; otherwise it hides the soft
     * keyboard for the window the view belongs to, using the view's window token.
     */
    public static void hideKeyboard(Context context, View v) {
        if(v == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Payment method type codes, kept as distinct ints from 0 to 3.
     */
    public static final int CARD_PAYMENT_METHOD_TYPE = 0;
    public static final int CASH_PAYMENT_METHOD_TYPE = 1;
    public static final int MOBILEPAY_PAYMENT_METHOD_TYPE = 2;
    public static final int PAYPAL_PAYMENT_METHOD_TYPE = 3;
    /**
     * Last dialog registered by the tracking dialog methods. It is replaced without being cleared,
     * so it can still refer to a dismissed dialog; every reader checks isShowing() first.
     */
    protected static AlertDialog ANY_DIALOG;
    public static final String PRIVACY_POLICY = "http://shop.example/privacy";
    public static final String TERMS_AND_CONDITIONS = "http://shop.example/terms-and-conditions";
    /**
     * Milliseconds in one day: 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int.
     */
    public static final int DATE_LENGTH = 1000 * 60 * 60 * 24;
    public static final long SPECIAL_OFFER_FREE_DELIVERY = 1;
    public static final long SPECIAL_OFFER_DISCOUNT = 2;
    /**
     * Number of decimal places in a cent amount; it must agree with CENTS_POW (10^2 = 100).
     */
    private static int CENTS_SCALE = 2;
    private static int CENTS_POW = 100;
    /**
     * Colour scheme selectors passed as colorScheme to showDialog.
     */
    public static final int BLUE = 100;
    public static final int RED = 101;
    /**
     * Country ids compared against the restaurant's country id in getExamplesZipCodes.
     */
    public static final int DENMARK = 1;
    public static final int GREAT_BRITAIN = 3;
    public static final int IRELAND = 4;
    // saved delayed order id in intent
    public static final String EXTRA_DELAYED_ORDER_ID = "EXTRA_DELAYED_ORDER_ID";
    // saved delayed order restaurant id in intent
    public static final String EXTRA_DELAYED_RESTAURANT_ID = "EXTRA_DELAYED_RESTAURANT_ID";
    // delayed order time extra
    public static final String ORDERS_AT = "ORDERS_AT";
    /**
     * Uses the default locale's symbols, so the separator may be a comma. DecimalFormat is not
     * synchronized, so this shared instance should be used from one thread at a time.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");


    /**
     * The switch maps colorScheme (BLUE, RED or any other value) to a theme colour before
     * delegating to buildDialog. The returned dialog is not stored in ANY_DIALOG, so
     * hideAnyDialogs cannot close it later.
     */
    public static void showDialog(String title, String message, Context context, DialogInterface.OnClickListener positiveBtnListener, String positiveBtnText, DialogInterface.OnClickListener negativeBtnListener, String negativeBtnText, int colorScheme) {

        int themeColor = 0;
        switch (colorScheme){
            case Util.BLUE:
                themeColor = context.getResources().getColor(R.color.iwaiter_theme_color_3);
                break;
            case Util.RED:
                themeColor = context.getResources().getColor(R.color.iwaiter_theme_color_3);
                break;
            default:
                themeColor = context.getResources().getColor(R.color.iwaiter_theme_color_3);
                break;
        }
        buildDialog(title, message, context, positiveBtnListener, positiveBtnText, negativeBtnListener, negativeBtnText, themeColor);
    }

    /**
     * Dismisses the tracked dialog only if it is still showing. The field is not cleared, so
     * repeated calls are harmless.
     */
    public static void hideAnyDialogs() {
        if (Util.ANY_DIALOG != null) {
            if (Util.ANY_DIALOG.isShowing()) {
                Util.ANY_DIALOG.dismiss();
            }
        }
    }

    /**
     * Shows a three-button connection error dialog. Retry re-runs request.makeRequest(), dismiss
     * only closes the dialog, and settings opens the system settings screen. If any step throws, a
     * long toast appears instead and null is returned, so callers must check the result. This
     * dialog is never stored in ANY_DIALOG.
     */
    public static AlertDialog showNoInternetConnectionDialog(final Context context, final IWaiterRequest request){
        AlertDialog dialog;
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

            TextView titleTv = new TextView(context);
            titleTv.setText(context.getString(R.string.dilog_connection_error_title));
            titleTv.setTypeface(IWaiterFonts.get(context).getDaxCompactRegular());
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setPadding(0, 15, 0, 15);
            titleTv.setTextSize(24);
            titleTv.setTextColor(context.getResources().getColor(R.color.iwaiter_theme_color_3));

            dialogBuilder.setCustomTitle(titleTv);
            dialogBuilder.setMessage(context.getString(R.string.dilog_connection_error_msg));
            dialogBuilder.setNegativeButton(context.getString(R.string.dilog_retry_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request.makeRequest();
                }
            });
            // The empty listener still closes the dialog, because AlertDialog dismisses itself
            // after any button click.
            dialogBuilder.setPositiveButton(context.getString(R.string.dilog_dismiss_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialogBuilder.setNeutralButton(context.getString(R.string.dilog_settings_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                }
            });
            dialog = dialogBuilder.create();

            // show() must come before the findViewById calls below, because the message and button
            // views exist only once the dialog is shown.
            dialog.show();
            TextView message = (TextView)dialog.findViewById(android.R.id.message);
            message.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());

            // button1 is the positive (dismiss) button, button2 the negative (retry) button and
            // button3 the neutral (settings) button.
            Button dismissBtn = (Button) dialog.findViewById(android.R.id.button1);
            dismissBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
            dismissBtn.setTextSize(18);
            dismissBtn.setTextColor(context.getResources().getColor(R.color.iwaiter_theme_color_3));

            Button retryBtn = (Button) dialog.findViewById(android.R.id.button2);
            retryBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
            retryBtn.setTextColor(context.getResources().getColor(R.color.iwaiter_theme_color_3));
            retryBtn.setTextSize(18);

            Button settingsBtn = (Button) dialog.findViewById(android.R.id.button3);
            settingsBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
            settingsBtn.setTextColor(context.getResources().getColor(R.color.iwaiter_theme_color_3));
            settingsBtn.setTextSize(18);

        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.toast_connection_error_msg), Toast.LENGTH_LONG).show();
            dialog = null;
        }
        return dialog;
    }

    /**
     * Behaves like the tracking showDialog but does not record the dialog in ANY_DIALOG. It still
     * dismisses any tracked dialog through buildDialog.
     */
    public static void showDialogWhenRestaurantClosed(String title, String message, Context context, DialogInterface.OnClickListener positiveBtnListener, String positiveBtnText, DialogInterface.OnClickListener negativeBtnListener, String negativeBtnText) {

        int themeColor = context.getResources().getColor(R.color.iwaiter_theme_color_3);
        buildDialog(title, message, context, positiveBtnListener, positiveBtnText, negativeBtnListener, negativeBtnText, themeColor);

    }

    /**
     * Stores the built dialog in ANY_DIALOG, so the next builder call or hideAnyDialogs can
     * dismiss it.
     */
    public static void showDialog(String title, String message, Context context, DialogInterface.OnClickListener positiveBtnListener, String positiveBtnText, DialogInterface.OnClickListener negativeBtnListener, String negativeBtnText) {

        int themeColor = context.getResources().getColor(R.color.iwaiter_theme_color_3);
        Util.ANY_DIALOG = buildDialog(title, message, context, positiveBtnListener, positiveBtnText, negativeBtnListener, negativeBtnText, themeColor);

    }

    /**
     * Same styling as showDialog. The dialog is not tracked afterwards.
     */
    public static void showRestInfoDialog(String title, String message, Context context, DialogInterface.OnClickListener positiveBtnListener, String positiveBtnText, DialogInterface.OnClickListener negativeBtnListener, String negativeBtnText) {

        int themeColor = context.getResources().getColor(R.color.iwaiter_theme_color_3);
        buildDialog(title, message, context, positiveBtnListener, positiveBtnText, negativeBtnListener, negativeBtnText, themeColor);

    }

    /**
     * Closes any tracked dialog first, so at most one tracked dialog is visible. A custom centred
     * title is added only when title is non-null. Title and both buttons use the given colour. The
     * caller decides whether to store the returned dialog.
     */
    private static AlertDialog buildDialog(String title, String message, Context context, DialogInterface.OnClickListener positiveBtnListener, String positiveBtnText, DialogInterface.OnClickListener negativeBtnListener, String negativeBtnText, int color) {
        if (Util.ANY_DIALOG != null) {
            if (Util.ANY_DIALOG.isShowing()) {
                Util.ANY_DIALOG.dismiss();
            }
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        if (title != null) {
            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            titleTv.setTypeface(IWaiterFonts.get(context).getDaxCompactRegular());
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setPadding(0, 15, 0, 15);
            titleTv.setTextSize(24);
            titleTv.setTextColor(color);

            dialogBuilder.setCustomTitle(titleTv);
        }
        // With setCancelable(false), back presses and outside touches do not close the dialog;
        // only a button does.
        dialogBuilder.setMessage(message).setCancelable(false).setPositiveButton(positiveBtnText, positiveBtnListener).setNegativeButton(negativeBtnText, negativeBtnListener);

        AlertDialog alert = dialogBuilder.create();
        alert.show();
        
        TextView messagetv = (TextView)alert.findViewById(android.R.id.message);
        messagetv.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
        messagetv.setGravity(Gravity.CENTER);
        messagetv.setTextSize(22);

        Button yesBtn = (Button) alert.findViewById(android.R.id.button1);
        yesBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
        yesBtn.setTextColor(color);
        yesBtn.setTextSize(18);

        Button noBtn = (Button) alert.findViewById(android.R.id.button2);
        noBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
        noBtn.setTextColor(color);
        noBtn.setTextSize(18);


        return alert;
    }

    public static void showDialogForRemoveCard(String title, String message, Context context, DialogInterface.OnClickListener positiveBtnListener, String positiveBtnText, DialogInterface.OnClickListener negativeBtnListener, String negativeBtnText) {

        int themeColor = context.getResources().getColor(R.color.iwaiter_theme_color_3);
        Util.ANY_DIALOG = buildDialogForRemoveCard(title, message, context, positiveBtnListener, positiveBtnText, negativeBtnListener, negativeBtnText, themeColor);

    }

    /**
     * Same flow as buildDialog, except the title uses the medium typeface and the positive button
     * uses the red "closed" colour to mark the destructive choice. This method stores the dialog
     * in ANY_DIALOG itself, and showDialogForRemoveCard then assigns the same reference again.
     */
    private static AlertDialog buildDialogForRemoveCard(String title, String message, Context context, DialogInterface.OnClickListener positiveBtnListener, String positiveBtnText, DialogInterface.OnClickListener negativeBtnListener, String negativeBtnText, int color) {
        if (Util.ANY_DIALOG != null) {
            if (Util.ANY_DIALOG.isShowing()) {
                Util.ANY_DIALOG.dismiss();
            }
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        if (title != null) {
            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            titleTv.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setPadding(0, 15, 0, 15);
            titleTv.setTextSize(24);
            titleTv.setTextColor(color);

            dialogBuilder.setCustomTitle(titleTv);
        }
        dialogBuilder.setMessage(message).setCancelable(false).setPositiveButton(positiveBtnText, positiveBtnListener).setNegativeButton(negativeBtnText, negativeBtnListener);

        AlertDialog alert = dialogBuilder.create();
        alert.show();

        TextView messagetv = (TextView)alert.findViewById(android.R.id.message);
        messagetv.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
        messagetv.setGravity(Gravity.CENTER);
        messagetv.setTextSize(22);

        Button yesBtn = (Button) alert.findViewById(android.R.id.button1);
        yesBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
        yesBtn.setTextColor(context.getResources().getColor(R.color.iwaiter_closed_red));
        yesBtn.setTextSize(18);

        Button noBtn = (Button) alert.findViewById(android.R.id.button2);
        noBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
        noBtn.setTextColor(color);
        noBtn.setTextSize(18);

        Util.ANY_DIALOG = alert;

        return alert;
    }

    /**
     * Variant with a bold black title, a smaller regular-weight message and black buttons; the
     * colour is fixed rather than passed in. The dialog is stored in ANY_DIALOG and also returned
     * to the caller.
     */
    public static AlertDialog buildDialogWhereDoWeDeliver(String title, String message, Context context, DialogInterface.OnClickListener positiveBtnListener, String positiveBtnText, DialogInterface.OnClickListener negativeBtnListener, String negativeBtnText) {
        if (Util.ANY_DIALOG != null) {
            if (Util.ANY_DIALOG.isShowing()) {
                Util.ANY_DIALOG.dismiss();
            }
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        if (title != null) {
            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            titleTv.setTypeface(IWaiterFonts.get(context).getDaxCompactBold());
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setTextColor(Color.BLACK);
            titleTv.setPadding(0, 15, 0, 15);
            titleTv.setTextSize(24);

            dialogBuilder.setCustomTitle(titleTv);
        }
        dialogBuilder.setMessage(message).setCancelable(false).setPositiveButton(positiveBtnText, positiveBtnListener).setNegativeButton(negativeBtnText, negativeBtnListener);

        AlertDialog alert = dialogBuilder.create();
        alert.show();

        TextView messagetv = (TextView)alert.findViewById(android.R.id.message);
        messagetv.setTypeface(IWaiterFonts.get(context).getDaxCompactRegular());
        messagetv.setGravity(Gravity.CENTER);
        messagetv.setTextSize(18);

        Button yesBtn = (Button) alert.findViewById(android.R.id.button1);
        yesBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
        yesBtn.setTextColor(Color.BLACK);
        yesBtn.setTextSize(18);

        Button noBtn = (Button) alert.findViewById(android.R.id.button2);
        noBtn.setTypeface(IWaiterFonts.get(context).getDaxCompactMedium());
        noBtn.setTextColor(Color.BLACK);
        noBtn.setTextSize(18);

        Util.ANY_DIALOG = alert;

        return alert;
    }

    /**
     * Closes any tracked dialog, then inflates a custom layout with the header, message and a
     * single button. The dialog cannot be cancelled, so only the button closes it. It is not
     * stored in ANY_DIALOG.
     */
    public static void buildAndShowTemporaryClosingDialog(Context context, String messageHeader, String message) {
        hideAnyDialogs();

        View rootView = LayoutInflater.from(context).inflate(R.layout.temporary_closing_layout, null);
        TextView messageHeaderTextView = rootView.findViewById(R.id.temporary_closing_message_header);
        TextView messageTextView = rootView.findViewById(R.id.temporary_closing_server_message);
        Button gotItButton = rootView.findViewById(R.id.temporary_closing_got_it_button);

        messageHeaderTextView.setTypeface(IWaiterFonts.getMediumTypeface(context));
        messageTextView.setTypeface(IWaiterFonts.getMediumTypeface(context));
        gotItButton.setTypeface(IWaiterFonts.getMediumTypeface(context));

        messageHeaderTextView.setText(messageHeader);
        messageTextView.setText(message);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(rootView)
                .setCancelable(false)
                .create();

        // The listener needs the already created dialog, which is why dialog is final and built
        // before this step.
        gotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Is Bundle extras valid.<br/>
     * Contains fields:
     * <ul>
     *     <li> {@link #EXTRA_DELAYED_ORDER_ID} </li>
     *     <li> {@link #EXTRA_DELAYED_RESTAURANT_ID} </li>
     *     <li> {@link #ORDERS_AT} </li>
     * </ul>
     * @return {@code Boolean} indicating whether extras valid
     */
    public static boolean isBundleExtrasValid(Bundle extras) {
        // All three keys must be present. Their values are not checked, so a key mapped to null
        // still passes.
        return extras != null
                && extras.containsKey(EXTRA_DELAYED_ORDER_ID)
                && extras.containsKey(EXTRA_DELAYED_RESTAURANT_ID)
                && extras.containsKey(ORDERS_AT);
    }

    /**
     * Focus is requested first so the soft keyboard attaches to this view. Context and view must
     * be non-null, because neither is checked here.
     */
    public static void showKeyboardAndFocusOnView(Context context, View view) {
        view.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * @param pickUpHour - hours
     * @param pickUpMinute - minutes
     * @return String formated time in format 00:00
     */
    public static String getFormattedTime(int pickUpHour, int pickUpMinute) {
        // For example, (9, 5) gives "09:05". If either part formats to more than two characters,
        // getFormattedNumber returns null, and the concatenation shows "null" in that place, e.g.
        // (100, 5) gives "null:05".
        return getFormattedNumber(pickUpHour) + ":" + getFormattedNumber(pickUpMinute);
    }

    /**
     * Pads a one-character result with a leading zero (7 gives "07"). Two-character results are
     * kept as they are, including "-5", and longer ones become null.
     */
    private static String getFormattedNumber(int number) {
        String result = Integer.toString(number);
        if(result.length() == 0 || result.length() > 2) {
            result = null;
        } else if(result.length() == 1 ) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * @param price price for convertion
     * @return String formatted price in format 00.00
     */
    public static String priceToString(double price) {
        // Uses US symbols so the separator is always a dot, e.g. 3.5 gives "3.50". A new formatter
        // is built on each call, so nothing is shared between threads.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
        df.applyPattern("0.00");
        return df.format(price);
    }

    /**
     * @param price price for convertion
     * @return String formatted price in format 00.00
     */
    public static String priceInCentsToString(double price) {
        // Divides cents by 100 and keeps two decimals, e.g. 1250 gives "12.50"; the separator
        // follows the default locale.
        return DECIMAL_FORMAT.format(price / CENTS_POW);
    }

    public static String priceInCentsToStringWithoutTrailingZeroes(double price) {
        // Drops trailing zero decimals, e.g. 1250 gives "12.5" and 1200 gives "12".
        return new DecimalFormat("0.##").format(price / CENTS_POW);
    }

    public static double centsToDouble(double v) {
        // The value is first cast to int, which drops fractional cents, and is then read as an
        // unscaled BigDecimal with scale 2. For example, 1250.9 becomes 1250, then 12.50, and the
        // method returns 12.5.
        return (new BigDecimal(BigInteger.valueOf((int) v), CENTS_SCALE)).doubleValue();
    }

    public static float doubleToCents(float price) {
        // Scales to cents and rounds to the nearest whole cent, e.g. 12.5f gives 1250.0f. The int
        // from Math.round is widened back to float.
        return Math.round(CENTS_POW * price);
    }

    /**
     * Writes into the caller's map, so params must be mutable. Key "platform" always gets 1, and
     * "platformInfo" gets the getDevInfo text.
     */
    public static void addDeviceInfoToParams(Map<String, Object> params) {
        StringBuilder devInfo = getDevInfo();
        params.put("platform", 1);
        params.put("platformInfo", devInfo.toString());
    }

    public static StringBuilder getDevInfo() {
        StringBuilder devInfo = new StringBuilder();
        // The text is built from three segments in a fixed order: app version name and build code,
        // Android release and API level, then device model and brand.
        devInfo.append(String.format("Version %s(build %d); ",  BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
        devInfo.append(String.format("Android %s, API %d; ", Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
        devInfo.append("Device Model: " + Build.MODEL + "(" + Build.BRAND + ") ");
        return devInfo;
    }

    /*Blank strings and the literal "null" count as empty*/
    public static boolean isEmptyProfileString(String str) {
        // The "null" check is case-insensitive ("NULL" matches) but compares the whole string, so
        // " null " is not treated as empty.
        return str == null || TextUtils.isEmpty(str.replaceAll("\\s+", "")) || "null".equals(str.toLowerCase());
    }

    /**
     * One day is added to or subtracted from an out-of-range value once, then the remainder is
     * formatted in GMT as a time of day. For example, -3,600,000 becomes 82,800,000, which gives
     * "23:00".
     */
    public static String millisTimeToStr(int timeMilis) {
        if(timeMilis < 0) {
            timeMilis += DATE_LENGTH;
        } else if (timeMilis > DATE_LENGTH) {
            timeMilis -= DATE_LENGTH;
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date time = new Date(timeMilis);
        return format.format(time);
    }

    /**
     * Parses "HH:mm" in GMT into milliseconds after midnight, e.g. "01:30" gives 5,400,000. Null,
     * empty or unparseable input returns 0, which is the same value as "00:00". parse() reads from
     * the start of the string and ignores trailing text.
     */
    public static int parseTime(String timeStr) {
        int result = 0;
        if(!TextUtils.isEmpty(timeStr)) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                result =  (int) format.parse(timeStr).getTime();
            } catch (ParseException e) {
                IWLogs.e("ParseTime", "Could not parse time: " + timeStr);
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns epoch milliseconds at GMT midnight of the given "yyyy-MM-dd" date; a long is needed
     * because this value exceeds the int range. Empty or unparseable input gives 0.
     */
    public static long parseClosingTime(String timeStr){
        long result = 0;
        if (!TextUtils.isEmpty(timeStr)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                result = format.parse(timeStr).getTime();
            } catch (ParseException e) {
                IWLogs.e("ParseTime", "Could not parse time: " + timeStr);
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Builds a new list on each call, ordered Monday first, so callers may modify it.
     */
    public static List<String> daysOfWeek() {
        List<String> days = new ArrayList<String>();
        days.add("Monday");
        days.add("Tuesday");
        days.add("Wednesday");
        days.add("Thursday");
        days.add("Friday");
        days.add("Saturday");
        days.add("Sunday");
        return days;
    }

    /**
     * Picks the example zip code string for the restaurant's country; any other country id gives
     * an empty string. The application must already hold a restaurant bean.
     */
    public static String getExamplesZipCodes(IWaiterApplication application){
        int countryId = application.getRestaurantBean().getCountryId();
        String exampleZipCodes;
        switch (countryId){
            case DENMARK:
                exampleZipCodes = application.getString(R.string.zip_code_partial_match_zip_code_examples_denmark);
                break;
            case GREAT_BRITAIN:
                exampleZipCodes = application.getString(R.string.zip_code_partial_match_zip_code_examples_great_britain);
                break;
            case IRELAND:
                exampleZipCodes = application.getString(R.string.zip_code_partial_match_zip_code_examples_ireland);
                break;
            default:
                exampleZipCodes = "";
        }
        return exampleZipCodes;
    }

    /**
     * Login is required when the stored token is blank or the literal "null", except in the
     * screengrab build type.
     */
    public static boolean isNeedLogin(Context context){
        String profileIWaiterToken = ProfileUtils.getProfileIWaiterToken(context);
        return Util.isEmptyProfileString(profileIWaiterToken) && !isScreenGrab();
    }

    public static boolean isScreenGrab() {
        // The build type is "release", so this returns false.
        return BuildConfig.BUILD_TYPE.equals("screengrab");
    }

    /**
     * Method to make section of text in string bold
     * @param text Complete desired text string that will have texts that need to be bolded
     * @param textToBold Can be an infinite list of text that need to be bolded. However, it is a strict requirement that all elements must already be existing in the text string.  If a text != existing in the text string, then it is ignored and moves on to the next element
     * @return builder with the first match of each text in bold
     */
    public static SpannableStringBuilder makeSectionOfTextBold(String text, String... textToBold){
        // Matching is case-insensitive and bolds only the first occurrence of each item. Blank
        // items are skipped, and a null item would throw. For example, "Free Delivery today" with
        // "delivery" bolds characters 5 to 13. The indices come from the lower-cased copy, so they
        // assume lower-casing keeps the string's length.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        for (String textItem : textToBold) {
            if (textItem.length() > 0 && !textItem.trim().equals("")) {
                String testText = text.toLowerCase(Locale.US);
                String testTextToBold = textItem.toLowerCase(Locale.US);
                int startingIndex = testText.indexOf(testTextToBold);
                int endingIndex = startingIndex + testTextToBold.length();
                if (startingIndex >= 0 && endingIndex >= 0) {
                    builder.setSpan(new StyleSpan(Typeface.BOLD), startingIndex, endingIndex, 0);
                }
            }
        }
        return builder;
    }

    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the scale from dp to pixels; at 480 dpi the factor is 3, so 90 px
        // becomes 30 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertPixelsToDp: at 480 dpi, 30 dp becomes 90 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

}
