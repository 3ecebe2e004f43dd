package com.tordanor.itms.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One control as pod_getctrldata.php answers it: its id and GPS reporting status.
 */
public class CtrlData {

    @Expose
    @SerializedName(value = "CTRLID")
    private String CTRLID;
    @Expose
    @SerializedName(value = "CTRLGPSST")
    private String CTRLGPSST;

    public String getCTRLID() {
        return CTRLID;
    }

    public String getCTRLGPSST() {
        return CTRLGPSST;
    }
}
