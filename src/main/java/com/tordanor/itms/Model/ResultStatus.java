package com.tordanor.itms.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer of the upload and update calls. StatusID "1" is success; INVULOAD tells whether the
 * server has stored the bill.
 */
public class ResultStatus {

    @Expose
    @SerializedName(value = "StatusID")
    private String StatusID;
    @Expose
    @SerializedName(value = "INVULOAD")
    private String INVULOAD;

    public String getStatusID() {
        return StatusID;
    }

    public String getINVULOAD() {
        return INVULOAD;
    }
}
