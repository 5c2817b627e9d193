package com.jalnetro.jalnetro.beans

/**
 * Body of the login, which also signs a new user up. The password goes both as its lower-case hex
 * MD5 and as typed; name is empty on sign-in. The Facebook names are set only for a Facebook login.
 */
data class LoginUserBean(var email: String,
                         var passwordHash: String,
                         var password: String,
                         var name: String,
                         var familyId: Int) {
    /**
     * These sit outside the constructor so other logins need not pass them. Left null, Gson leaves
     * them out.
     */
    var fbFirstName: String? = null
    var fbLastName: String? = null
}
