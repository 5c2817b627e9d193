/*
 * Reads a server reply about the user's stored credit card; only the JSON object form carries
 * data, while string and array replies are just logged. Callers run parse first, then read
 * isCardFound and getCreditCard, which return whatever the last parse left.
 */
package com.jalnetro.jalnetro.response;

import com.jalnetro.jalnetro.beans.CreditCardBean;
import com.jalnetro.jalnetro.other.IWLogs;
import com.jalnetro.jalnetro.other.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCreditCardResponse extends ServerResponse {

    private static final String TAG = "GetCreditCard";
    private CreditCardBean mCreditCard;
    private boolean mIsCardFound;

    @Override
    public void parse(String string) {
        IWLogs.i(TAG, "Respond = String. JSONObject is expected, nothing to do.");
    }

    @Override
    public void parse(JSONArray jsonArray) {
        IWLogs.i(TAG, "Respond = jsonArray. JSONObject is expected, nothing to do.");
    }

    @Override
    public void parse(JSONObject jsonObject) {
        IWLogs.i(TAG, "Respond = JSONObject." + jsonObject.toString());

        try {
            // The exact error text selects the no-card branch; any other "error" value is treated
            // as success and the card fields are read.
            if (jsonObject.getString("error").equals("No credit card was found")) {
                mIsCardFound = false;
            } else {
                // Placeholder constructor values; only the four fields set below come from the
                // reply.
                mCreditCard = new CreditCardBean("", "", "", "", "", true, "", new String[]{}, 0);

                mCreditCard.setMaskedNumber(jsonObject.getString("maskedNumber"));
                mCreditCard.setExpDate(jsonObject.getString("expDate"));
                mCreditCard.setCardType(jsonObject.getString("cardType"));
                mCreditCard.setToken(jsonObject.getString("token"));

                mIsCardFound = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public CreditCardBean getCreditCard() {
        return mCreditCard;
    }

    public boolean isCardFound() {
        return mIsCardFound;
    }
}
