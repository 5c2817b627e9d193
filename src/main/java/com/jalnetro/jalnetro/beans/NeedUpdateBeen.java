/*
 * Carries two update flags that Gson fills from the JSON keys needUpdate and forceUpdate; as boxed
 * Booleans, each stays null when its key is absent.
 */
package com.jalnetro.jalnetro.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NeedUpdateBeen {

    @SerializedName("needUpdate")
    @Expose
    private Boolean mNeedUpdate;
    @SerializedName("forceUpdate")
    @Expose
    private Boolean mForceUpdate;

    public Boolean getNeedUpdate() {
        return mNeedUpdate;
    }

    public void setNeedUpdate(Boolean needUpdate) {
        mNeedUpdate = needUpdate;
    }

    public Boolean getForceUpdate() {
        return mForceUpdate;
    }

    public void setForceUpdate(Boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }

}
