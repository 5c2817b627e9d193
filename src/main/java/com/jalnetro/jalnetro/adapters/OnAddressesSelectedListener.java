/*
 * Callback that receives the UserAddressesBean chosen as an address.
 */
package com.jalnetro.jalnetro.adapters;

import com.jalnetro.jalnetro.beans.UserAddressesBean;

public interface OnAddressesSelectedListener {
    public void onAddressesSelected(UserAddressesBean addressBean);
}
