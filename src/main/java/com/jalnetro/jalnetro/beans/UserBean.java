package com.jalnetro.jalnetro.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the user info update, named like UserInfoBean. Gson leaves null fields out, so only what
 * a constructor or setter filled is sent: the profile, the push registration id, or the device token
 * to drop on logout. optIn carries "do not wish to be contacted", as UserInfoBean's does.
 */
public class UserBean {
    private String name;
    private String zipCode;
    private String address;
    @SerializedName("address2")
    private String floor;
    private String phone;
    /**
     * Boxed so it can stay null and be left out of a body that only carries a token.
     */
    private Boolean optIn;
    private String deviceToken;
    private String logoutDeviceToken;

    /**
     * All fields stay null, so this sends an empty body until a setter fills one, as for the
     * logout token.
     */
    public UserBean() {
    }

    public UserBean(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public UserBean(String name, String postcode, String address, String floor, String phone, boolean optIn) {
        this.name = name;
        this.zipCode = postcode;
        this.address = address;
        this.floor = floor;
        this.phone = phone;
        this.optIn = optIn;
    }

    public void setLogoutDeviceToken(String logoutDeviceToken) {
        this.logoutDeviceToken = logoutDeviceToken;
    }
}
