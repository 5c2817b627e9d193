/*
 * Carries a login reply's token and profile strings, read back through getters only, with no other
 * logic.
 */
package com.jalnetro.jalnetro.response;

/**
 * Reply of a user login (Gson): the user's auth token and profile.
 */
public class UserLoginResponse {

    /**
     * No constructor or setter assigns these fields, so only a parser like Gson fills them, and
     * any key the reply lacks stays null.
     */
    private String authToken;
    private String name;
    private String address;
    private String phone;
    private String floor;
    private String zipCode;

    public String getAuthToken() {
        return authToken;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getFloor() {
        return floor;
    }

    public String getZipCode() {
        return zipCode;
    }
}
