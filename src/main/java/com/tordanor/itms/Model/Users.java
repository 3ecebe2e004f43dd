/*
 * Holds one user record that Gson fills from JSON, reading only the fields marked @Expose, each
 * under the upper-case key its @SerializedName gives; the getters just return what was read.
 */
package com.tordanor.itms.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user as pod_getmbappuser.php answers it.
 */
public class Users {

    @Expose
    @SerializedName(value = "UNAME")
    private String UNAME;
    @Expose
    @SerializedName(value = "USERID")
    private String USERID;
    @Expose
    @SerializedName(value = "EMNAME")
    private String EMNAME;
    @Expose
    @SerializedName(value = "CRCODE")
    private String CRCODE;

    public String getUNAME() {
        return UNAME;
    }

    public String getUSERID() {
        return USERID;
    }

    public String getEMNAME() {
        return EMNAME;
    }

    public String getCRCODE() {
        return CRCODE;
    }
}
