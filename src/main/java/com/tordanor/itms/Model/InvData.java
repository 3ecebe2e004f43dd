/*
 * Holds one record, mostly strings plus an int sentimg and two UI-only fields, that travels
 * between JSON, Android parcels and Java serialization. Gson maps each @Expose field to the JSON
 * key named in its @SerializedName; itemName and isSelected carry neither annotation. Objects are
 * built by Gson through the no-arg constructor, by three positional constructors that fill
 * different subsets of fields, or by the Parcel constructor that CREATOR calls. Only the
 * constructor starting (invid, invno, dtcode) derives statusdesc from invckstatus. writeToParcel
 * and the Parcel constructor share one fixed field order, so they must be edited together.
 */
package com.tordanor.itms.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tordanor.itms.util.GlobalVariable;

import java.io.Serializable;

/**
 * Implements both Parcelable and Serializable, so one instance can go into an Intent extra by
 * either route; CREATOR is static, so Java serialization ignores it.
 */
public class InvData implements Parcelable, Serializable {


    /**
     * Android uses this static CREATOR to rebuild objects from a Parcel; without a public static
     * field of exactly this name, unparcelling throws at runtime.
     */
    public static final Creator<InvData> CREATOR = new Creator<InvData>() {
        @Override
        public InvData createFromParcel(Parcel source) {
            // Delegates to the protected Parcel constructor, which reads fields in the same order
            // writeToParcel wrote them.
            return new InvData(source);
        }

        @Override
        public InvData[] newArray(int size) {
            // Returns an array of nulls of the requested size; Android fills it when unparcelling
            // typed arrays.
            return new InvData[size];
        }
    };

    @Expose
    @SerializedName(value = "invid")
    private String invid;
    @Expose
    @SerializedName(value = "invno")
    private String invno;
    @Expose
    @SerializedName(value = "dtcode")
    private String dtcode;
    @Expose
    @SerializedName(value = "invq10")
    private String invq10;
    @Expose
    @SerializedName(value = "ctrlid")
    private String ctrlid;
    @Expose
    @SerializedName(value = "ctrlno")
    private String ctrlno;
    @Expose
    @SerializedName(value = "cucode")
    private String cucode;
    @Expose
    @SerializedName(value = "cudesc")
    private String cudesc;
    @Expose
    @SerializedName(value = "ardesc")
    private String ardesc;
    @Expose
    @SerializedName(value = "invdate")
    private String invdate;
    @Expose
    @SerializedName(value = "invdue")
    private String invdue;
    @Expose
    @SerializedName(value = "shdesc")
    private String shdesc;
    @Expose
    @SerializedName(value = "shlat")
    private String shlat;
    @Expose
    @SerializedName(value = "shlong")
    private String shlong;
    @Expose
    @SerializedName(value = "invtran")
    private String invtran;
    @Expose
    @SerializedName(value = "recnote")
    private String recnote;
    @Expose
    @SerializedName(value = "ctrlemcode")
    private String ctrlemcode;
    @Expose
    @SerializedName(value = "ctrlemname")
    private String ctrlemname;
    @Expose
    @SerializedName(value = "ctrlemsur")
    private String ctrlemsur;
    @Expose
    @SerializedName(value = "ctrlcrcode")
    private String ctrlcrcode;
    @Expose
    @SerializedName(value = "ctrlcrno")
    private String ctrlcrno;
    @Expose
    @SerializedName(value = "ctrlgpsst")
    private String ctrlgpsst;
    @Expose
    @SerializedName(value = "bucode")
    private String bucode;
    /**
     * The five ctrlsdateN, ctrlslatN, ctrlslongN triples share one suffix number per triple, and
     * every constructor and the parcel code handle them in order 1 to 5.
     */
    @Expose
    @SerializedName(value = "ctrlsdate1")
    private String ctrlsdate1;
    @Expose
    @SerializedName(value = "ctrlslat1")
    private String ctrlslat1;
    @Expose
    @SerializedName(value = "ctrlslong1")
    private String ctrlslong1;
    @Expose
    @SerializedName(value = "ctrlsdate2")
    private String ctrlsdate2;
    @Expose
    @SerializedName(value = "ctrlslat2")
    private String ctrlslat2;
    @Expose
    @SerializedName(value = "ctrlslong2")
    private String ctrlslong2;
    @Expose
    @SerializedName(value = "ctrlsdate3")
    private String ctrlsdate3;
    @Expose
    @SerializedName(value = "ctrlslat3")
    private String ctrlslat3;
    @Expose
    @SerializedName(value = "ctrlslong3")
    private String ctrlslong3;
    @Expose
    @SerializedName(value = "ctrlsdate4")
    private String ctrlsdate4;
    @Expose
    @SerializedName(value = "ctrlslat4")
    private String ctrlslat4;
    @Expose
    @SerializedName(value = "ctrlslong4")
    private String ctrlslong4;
    @Expose
    @SerializedName(value = "ctrlsdate5")
    private String ctrlsdate5;
    @Expose
    @SerializedName(value = "ctrlslat5")
    private String ctrlslat5;
    @Expose
    @SerializedName(value = "ctrlslong5")
    private String ctrlslong5;
    @Expose
    @SerializedName(value = "custatus")
    private String custatus;
    @Expose
    @SerializedName(value = "custatusqr")
    private String custatusqr;
    @Expose
    @SerializedName(value = "invcklat")
    private String invcklat;
    @Expose
    @SerializedName(value = "invcklong")
    private String invcklong;
    @Expose
    @SerializedName(value = "invckdesc")
    private String invckdesc;
    @Expose
    @SerializedName(value = "invckdate")
    private String invckdate;
    @Expose
    @SerializedName(value = "invckstatus")
    private String invckstatus;
    @Expose
    @SerializedName(value = "invcknote")
    private String invcknote;
    @Expose
    @SerializedName(value = "invuload")
    private String invuload;
    @Expose
    @SerializedName(value = "bulat")
    private String bulat;
    @Expose
    @SerializedName(value = "bulong")
    private String bulong;
    @Expose
    @SerializedName(value = "ctrltran")
    private String ctrltran;
    @Expose
    @SerializedName(value = "crstatus")
    private String crstatus;
    @Expose
    @SerializedName(value = "updatestatus")
    private String updatestatus;
    @Expose
    @SerializedName(value = "qrno")
    private String qrno;
    @Expose
    @SerializedName(value = "statusdesc")
    private String statusdesc;
    /**
     * The only exposed non-string field; it defaults to 0 in every constructor except the Parcel
     * one, which restores the written value.
     */
    @Expose
    @SerializedName(value = "sentimg")
    private int sentimg;

    private String itemName;
    private boolean isSelected;

    public String getInvid() {
        return invid;
    }

    public void setInvid(String invid) {
        this.invid = invid;
    }

    public String getInvno() {
        return invno;
    }

    public void setInvno(String invno) {
        this.invno = invno;
    }

    public String getDtcode() {
        return dtcode;
    }

    public void setDtcode(String dtcode) {
        this.dtcode = dtcode;
    }

    public String getInvq10() {
        return invq10;
    }

    public void setInvq10(String invq10) {
        this.invq10 = invq10;
    }

    public String getCtrlid() {
        return ctrlid;
    }

    public void setCtrlid(String ctrlid) {
        this.ctrlid = ctrlid;
    }

    public String getCtrlno() {
        return ctrlno;
    }

    public void setCtrlno(String ctrlno) {
        this.ctrlno = ctrlno;
    }

    public String getCucode() {
        return cucode;
    }

    public void setCucode(String cucode) {
        this.cucode = cucode;
    }

    public String getCudesc() {
        return cudesc;
    }

    public void setCudesc(String cudesc) {
        this.cudesc = cudesc;
    }

    public String getArdesc() {
        return ardesc;
    }

    public void setArdesc(String ardesc) {
        this.ardesc = ardesc;
    }

    public String getInvdate() {
        return invdate;
    }

    public void setInvdate(String invdate) {
        this.invdate = invdate;
    }

    public String getInvdue() {
        return invdue;
    }

    public void setInvdue(String invdue) {
        this.invdue = invdue;
    }

    public String getShdesc() {
        return shdesc;
    }

    public void setShdesc(String shdesc) {
        this.shdesc = shdesc;
    }

    public String getShlat() {
        return shlat;
    }

    public void setShlat(String shlat) {
        this.shlat = shlat;
    }

    public String getShlong() {
        return shlong;
    }

    public void setShlong(String shlong) {
        this.shlong = shlong;
    }

    public String getInvtran() {
        return invtran;
    }

    public void setInvtran(String invtran) {
        this.invtran = invtran;
    }

    public String getRecnote() {
        return recnote;
    }

    public void setRecnote(String recnote) {
        this.recnote = recnote;
    }

    public String getCtrlemcode() {
        return ctrlemcode;
    }

    public void setCtrlemcode(String ctrlemcode) {
        this.ctrlemcode = ctrlemcode;
    }

    public String getCtrlemname() {
        return ctrlemname;
    }

    public void setCtrlemname(String ctrlemname) {
        this.ctrlemname = ctrlemname;
    }

    public String getCtrlemsur() {
        return ctrlemsur;
    }

    public void setCtrlemsur(String ctrlemsur) {
        this.ctrlemsur = ctrlemsur;
    }

    public String getCtrlcrcode() {
        return ctrlcrcode;
    }

    public void setCtrlcrcode(String ctrlcrcode) {
        this.ctrlcrcode = ctrlcrcode;
    }

    public String getCtrlcrno() {
        return ctrlcrno;
    }

    public void setCtrlcrno(String ctrlcrno) {
        this.ctrlcrno = ctrlcrno;
    }

    public String getCtrlgpsst() {
        return ctrlgpsst;
    }

    public void setCtrlgpsst(String ctrlgpsst) {
        this.ctrlgpsst = ctrlgpsst;
    }

    public String getBucode() {
        return bucode;
    }

    public void setBucode(String bucode) {
        this.bucode = bucode;
    }

    public String getCtrlsdate1() {
        return ctrlsdate1;
    }

    public void setCtrlsdate1(String ctrlsdate1) {
        this.ctrlsdate1 = ctrlsdate1;
    }

    public String getCtrlslat1() {
        return ctrlslat1;
    }

    public void setCtrlslat1(String ctrlslat1) {
        this.ctrlslat1 = ctrlslat1;
    }

    public String getCtrlslong1() {
        return ctrlslong1;
    }

    public void setCtrlslong1(String ctrlslong1) {
        this.ctrlslong1 = ctrlslong1;
    }

    public String getCtrlsdate2() {
        return ctrlsdate2;
    }

    public void setCtrlsdate2(String ctrlsdate2) {
        this.ctrlsdate2 = ctrlsdate2;
    }

    public String getCtrlslat2() {
        return ctrlslat2;
    }

    public void setCtrlslat2(String ctrlslat2) {
        this.ctrlslat2 = ctrlslat2;
    }

    public String getCtrlslong2() {
        return ctrlslong2;
    }

    public void setCtrlslong2(String ctrlslong2) {
        this.ctrlslong2 = ctrlslong2;
    }

    public String getCtrlsdate3() {
        return ctrlsdate3;
    }

    public void setCtrlsdate3(String ctrlsdate3) {
        this.ctrlsdate3 = ctrlsdate3;
    }

    public String getCtrlslat3() {
        return ctrlslat3;
    }

    public void setCtrlslat3(String ctrlslat3) {
        this.ctrlslat3 = ctrlslat3;
    }

    public String getCtrlslong3() {
        return ctrlslong3;
    }

    public void setCtrlslong3(String ctrlslong3) {
        this.ctrlslong3 = ctrlslong3;
    }

    public String getCtrlsdate4() {
        return ctrlsdate4;
    }

    public void setCtrlsdate4(String ctrlsdate4) {
        this.ctrlsdate4 = ctrlsdate4;
    }

    public String getCtrlslat4() {
        return ctrlslat4;
    }

    public void setCtrlslat4(String ctrlslat4) {
        this.ctrlslat4 = ctrlslat4;
    }

    public String getCtrlslong4() {
        return ctrlslong4;
    }

    public void setCtrlslong4(String ctrlslong4) {
        this.ctrlslong4 = ctrlslong4;
    }

    public String getCtrlsdate5() {
        return ctrlsdate5;
    }

    public void setCtrlsdate5(String ctrlsdate5) {
        this.ctrlsdate5 = ctrlsdate5;
    }

    public String getCtrlslat5() {
        return ctrlslat5;
    }

    public void setCtrlslat5(String ctrlslat5) {
        this.ctrlslat5 = ctrlslat5;
    }

    public String getCtrlslong5() {
        return ctrlslong5;
    }

    public void setCtrlslong5(String ctrlslong5) {
        this.ctrlslong5 = ctrlslong5;
    }

    public String getCustatus() {
        return custatus;
    }

    public void setCustatus(String custatus) {
        this.custatus = custatus;
    }

    public String getCustatusqr() {
        return custatusqr;
    }

    public void setCustatusqr(String custatusqr) {
        this.custatusqr = custatusqr;
    }

    public String getInvcklat() {
        return invcklat;
    }

    public void setInvcklat(String invcklat) {
        this.invcklat = invcklat;
    }

    public String getInvcklong() {
        return invcklong;
    }

    public void setInvcklong(String invcklong) {
        this.invcklong = invcklong;
    }

    public String getInvckdesc() {
        return invckdesc;
    }

    public void setInvckdesc(String invckdesc) {
        this.invckdesc = invckdesc;
    }

    public String getInvckdate() {
        return invckdate;
    }

    public void setInvckdate(String invckdate) {
        this.invckdate = invckdate;
    }

    public String getInvckstatus() {
        return invckstatus;
    }

    public void setInvckstatus(String invckstatus) {
        this.invckstatus = invckstatus;
    }

    public String getInvcknote() {
        return invcknote;
    }

    public void setInvcknote(String invcknote) {
        this.invcknote = invcknote;
    }

    public String getInvuload() {
        return invuload;
    }

    public void setInvuload(String invuload) {
        this.invuload = invuload;
    }

    public String getBulat() {
        return bulat;
    }

    public void setBulat(String bulat) {
        this.bulat = bulat;
    }

    public String getBulong() {
        return bulong;
    }

    public void setBulong(String bulong) {
        this.bulong = bulong;
    }

    public String getCtrltran() {
        return ctrltran;
    }

    public void setCtrltran(String ctrltran) {
        this.ctrltran = ctrltran;
    }

    public String getCrstatus() {
        return crstatus;
    }

    public void setCrstatus(String crstatus) {
        this.crstatus = crstatus;
    }

    /**
     * Reads the field written by setUpdatestatus; the JSON key is updatestatus.
     */
    public String getUpdstatus() {
        return this.updatestatus;
    }

    public void setUpdatestatus(String updatestatus) {
        this.updatestatus = updatestatus;
    }

    public String getQrno() {
        return qrno;
    }

    public void setQrno(String qrno) {
        this.qrno = qrno;
    }

    public String getStatusdesc() {
        return statusdesc;
    }

    public void setStatusdesc(String statusdesc) {
        this.statusdesc = statusdesc;
    }

    /**
     * Returns 0 unless Gson, setSentimg or the Parcel constructor has set another value, because
     * no positional constructor assigns it.
     */
    public int getSentimg() {
        return sentimg;
    }

    public void setSentimg(int sentimg) {
        this.sentimg = sentimg;
    }

    /**
     * Gson uses this no-arg constructor when it builds objects from JSON, then fills the exposed
     * fields by reflection; fields missing from the JSON stay null, or 0 for sentimg.
     */
    public InvData() {
    }


    /**
     * Fills only nine fields, all of them also present in the longer constructors; invid, invno,
     * the ctrls triples, invckstatus and statusdesc all stay null.
     */
    public InvData(String ctrlid,
                   String ctrlno,
                   String ctrlgpsst,
                   String bucode,
                   String crstatus,
                   String invuload,
                   String bulat,
                   String bulong,
                   String ctrltran) {
        this.ctrlid = ctrlid;
        this.ctrlno = ctrlno;
        this.ctrlgpsst = ctrlgpsst;
        this.bucode = bucode;
        this.crstatus = crstatus;
        this.invuload = invuload;
        this.bulat = bulat;
        this.bulong = bulong;
        this.ctrltran = ctrltran;
    }

    /**
     * Positional constructor whose parameter order follows the field order except for the block
     * from crstatus to invcknote, so callers must match this exact order: swapping two String
     * arguments compiles but puts data in the wrong field.
     */
    public InvData(String invid,
                   String invno,
                   String dtcode,
                   String invq10,
                   String ctrlid,
                   String ctrlno,
                   String cucode,
                   String cudesc,
                   String ardesc,
                   String invdate,
                   String invdue,
                   String shdesc,
                   String shlat,
                   String shlong,
                   String invtran,
                   String recnote,
                   String ctrlemcode,
                   String ctrlemname,
                   String ctrlemsur,
                   String ctrlcrcode,
                   String ctrlcrno,
                   String ctrlgpsst,
                   String bucode,
                   String ctrlsdate1,
                   String ctrlslat1,
                   String ctrlslong1,
                   String ctrlsdate2,
                   String ctrlslat2,
                   String ctrlslong2,
                   String ctrlsdate3,
                   String ctrlslat3,
                   String ctrlslong3,
                   String ctrlsdate4,
                   String ctrlslat4,
                   String ctrlslong4,
                   String ctrlsdate5,
                   String ctrlslat5,
                   String ctrlslong5,
                   String custatus,
                   String custatusqr,
                   String crstatus,
                   String invckstatus,
                   String invuload,
                   String bulat,
                   String bulong,
                   String ctrltran,
                   String invcklat,
                   String invcklong,
                   String invckdesc,
                   String invckdate,
                   String invcknote) {
        // Every parameter is stored directly; updatestatus, qrno and sentimg are not among the
        // parameters and keep their defaults.
        this.invid = invid;
        this.invno = invno;
        this.dtcode = dtcode;
        this.invq10 = invq10;
        this.ctrlid = ctrlid;
        this.ctrlno = ctrlno;
        this.cucode = cucode;
        this.cudesc = cudesc;
        this.ardesc = ardesc;
        this.invdate = invdate;
        this.invdue = invdue;
        this.shdesc = shdesc;
        this.shlat = shlat;
        this.shlong = shlong;
        this.invtran = invtran;
        this.recnote = recnote;
        this.ctrlemcode = ctrlemcode;
        this.ctrlemname = ctrlemname;
        this.ctrlemsur = ctrlemsur;
        this.ctrlcrcode = ctrlcrcode;
        this.ctrlcrno = ctrlcrno;
        this.ctrlgpsst = ctrlgpsst;
        this.bucode = bucode;
        this.ctrlsdate1 = ctrlsdate1;
        this.ctrlslat1 = ctrlslat1;
        this.ctrlslong1 = ctrlslong1;
        this.ctrlsdate2 = ctrlsdate2;
        this.ctrlslat2 = ctrlslat2;
        this.ctrlslong2 = ctrlslong2;
        this.ctrlsdate3 = ctrlsdate3;
        this.ctrlslat3 = ctrlslat3;
        this.ctrlslong3 = ctrlslong3;
        this.ctrlsdate4 = ctrlsdate4;
        this.ctrlslat4 = ctrlslat4;
        this.ctrlslong4 = ctrlslong4;
        this.ctrlsdate5 = ctrlsdate5;
        this.ctrlslat5 = ctrlslat5;
        this.ctrlslong5 = ctrlslong5;
        this.custatus = custatus;
        this.custatusqr = custatusqr;
        this.crstatus = crstatus;

        // These check-related fields are assigned in a different order from the parameter list,
        // which changes nothing because each assignment is independent.
        this.invcklat = invcklat;
        this.invcklong = invcklong;
        this.invckdesc = invckdesc;
        this.invckdate = invckdate;
        this.invcknote = invcknote;
        this.invckstatus = invckstatus;
        this.invuload = invuload;
        this.bulat = bulat;
        this.bulong = bulong;
        this.ctrltran = ctrltran;
        // Derives statusdesc from invckstatus, so invckstatus must be non-null here: a null value
        // throws NullPointerException on equals. The flags are tested in turn, so if two
        // GlobalVariable flags held the same value, the first match would win.
        if (invckstatus.equals(GlobalVariable.SENDFLAG)) {
            // When invckstatus equals GlobalVariable.SENDFLAG, statusdesc gets this fixed Thai
            // label; it is what writeToParcel later copies.
            statusdesc = "ส่งเสร็จ";
        } else if (invckstatus.equals(GlobalVariable.TRANSFERFLAG)) {
            // Reached only when SENDFLAG did not match and invckstatus equals
            // GlobalVariable.TRANSFERFLAG.
            statusdesc = "ขนย้าย";
        } else if (invckstatus.equals(GlobalVariable.REJECTFLAG)) {
            // Reached only when neither earlier flag matched and invckstatus equals
            // GlobalVariable.REJECTFLAG.
            statusdesc = "ส่งไม่ได้";
        } else {
            // Any other invckstatus, including an empty string that matches no flag, gives an
            // empty statusdesc rather than null.
            statusdesc = "";
        }
    }

    /**
     * Positional constructor with its own parameter order, distinct from the one above: for
     * example, invid is followed by ctrlid and not invno, and qrno comes last. It does not set
     * ardesc, invdate, invdue, recnote, ctrlcrcode, ctrlcrno or sentimg.
     */
    public InvData(String invid,
                   String ctrlid,
                   String cucode,
                   String cudesc,
                   String shdesc,
                   String invno,
                   String ctrlno,
                   String ctrlemcode,
                   String ctrlemname,
                   String ctrlemsur,
                   String invcklat,
                   String invcklong,
                   String invckdesc,
                   String invckdate,
                   String invckstatus,
                   String invcknote,
                   String updatestatus,
                   String invuload,
                   String bulat,
                   String bulong,
                   String ctrltran,
                   String statusdesc,
                   String invtran,
                   String shlat,
                   String shlong,
                   String ctrlgpsst,
                   String bucode,
                   String ctrlsdate1,
                   String ctrlslat1,
                   String ctrlslong1,
                   String ctrlsdate2,
                   String ctrlslat2,
                   String ctrlslong2,
                   String ctrlsdate3,
                   String ctrlslat3,
                   String ctrlslong3,
                   String ctrlsdate4,
                   String ctrlslat4,
                   String ctrlslong4,
                   String ctrlsdate5,
                   String ctrlslat5,
                   String ctrlslong5,
                   String crstatus,
                   String custatus,
                   String custatusqr,
                   String dtcode,
                   String invq10,
                   String qrno
    ) {
        this.invid = invid;
        this.ctrlid = ctrlid;
        this.cucode = cucode;
        this.cudesc = cudesc;
        this.shdesc = shdesc;
        this.invno = invno;
        this.ctrlno = ctrlno;
        this.ctrlemcode = ctrlemcode;
        this.ctrlemname = ctrlemname;
        this.ctrlemsur = ctrlemsur;
        this.invcklat = invcklat;
        this.invcklong = invcklong;
        this.invckdesc = invckdesc;
        this.invckdate = invckdate;
        this.invckstatus = invckstatus;
        this.invcknote = invcknote;
        this.updatestatus = updatestatus;
        this.invuload = invuload;
        this.bulat = bulat;
        this.bulong = bulong;
        this.ctrltran = ctrltran;
        // Takes statusdesc as given instead of deriving it, so invckstatus may be null here and
        // statusdesc need not agree with it.
        this.statusdesc = statusdesc;
        this.invtran = invtran;
        this.shlat = shlat;
        this.shlong = shlong;
        this.ctrlgpsst = ctrlgpsst;
        this.bucode = bucode;
        this.ctrlsdate1 = ctrlsdate1;
        this.ctrlslat1 = ctrlslat1;
        this.ctrlslong1 = ctrlslong1;
        this.ctrlsdate2 = ctrlsdate2;
        this.ctrlslat2 = ctrlslat2;
        this.ctrlslong2 = ctrlslong2;
        this.ctrlsdate3 = ctrlsdate3;
        this.ctrlslat3 = ctrlslat3;
        this.ctrlslong3 = ctrlslong3;
        this.ctrlsdate4 = ctrlsdate4;
        this.ctrlslat4 = ctrlslat4;
        this.ctrlslong4 = ctrlslong4;
        this.ctrlsdate5 = ctrlsdate5;
        this.ctrlslat5 = ctrlslat5;
        this.ctrlslong5 = ctrlslong5;
        this.crstatus = crstatus;
        this.custatus = custatus;
        this.custatusqr = custatusqr;
        // qrno and updatestatus are set only through this constructor, their setters, Gson or the
        // Parcel constructor.
        this.qrno = qrno;
        this.invq10 = invq10;
        this.dtcode = dtcode;
    }


    /**
     * Sets the display name and the selection flag in one call; despite its name it affects only
     * this instance.
     */
    public void SelectAll(String itemName, boolean b) {
        this.itemName = itemName;
        this.isSelected = b;
    }

    /**
     * May be null on objects made by Gson or the positional constructors, because only SelectAll,
     * setItemName and the Parcel constructor assign it.
     */
    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    /**
     * Read by list code to decide whether this row is checked; it survives parcelling through the
     * byte written at the end of writeToParcel.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }


    /**
     * Writes every field in one fixed order that the Parcel constructor reads back in the same
     * order. Adding, removing or reordering a write without the matching read shifts every later
     * value into the wrong field. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null, and readString returns null for it, so unset fields
        // round-trip as null.
        dest.writeString(this.invid);
        dest.writeString(this.invno);
        dest.writeString(this.dtcode);
        dest.writeString(this.invq10);
        dest.writeString(this.ctrlid);
        dest.writeString(this.ctrlno);
        dest.writeString(this.cucode);
        dest.writeString(this.cudesc);
        dest.writeString(this.ardesc);
        dest.writeString(this.invdate);
        dest.writeString(this.invdue);
        dest.writeString(this.shdesc);
        dest.writeString(this.shlat);
        dest.writeString(this.shlong);
        dest.writeString(this.invtran);
        dest.writeString(this.recnote);
        dest.writeString(this.ctrlemcode);
        dest.writeString(this.ctrlemname);
        dest.writeString(this.ctrlemsur);
        dest.writeString(this.ctrlcrcode);
        dest.writeString(this.ctrlcrno);
        dest.writeString(this.ctrlgpsst);
        dest.writeString(this.bucode);
        dest.writeString(this.ctrlsdate1);
        dest.writeString(this.ctrlslat1);
        dest.writeString(this.ctrlslong1);
        dest.writeString(this.ctrlsdate2);
        dest.writeString(this.ctrlslat2);
        dest.writeString(this.ctrlslong2);
        dest.writeString(this.ctrlsdate3);
        dest.writeString(this.ctrlslat3);
        dest.writeString(this.ctrlslong3);
        dest.writeString(this.ctrlsdate4);
        dest.writeString(this.ctrlslat4);
        dest.writeString(this.ctrlslong4);
        dest.writeString(this.ctrlsdate5);
        dest.writeString(this.ctrlslat5);
        dest.writeString(this.ctrlslong5);
        dest.writeString(this.custatus);
        dest.writeString(this.custatusqr);
        dest.writeString(this.invcklat);
        dest.writeString(this.invcklong);
        dest.writeString(this.invckdesc);
        dest.writeString(this.invckdate);
        dest.writeString(this.invckstatus);
        dest.writeString(this.invcknote);
        dest.writeString(this.invuload);
        dest.writeString(this.bulat);
        dest.writeString(this.bulong);
        dest.writeString(this.ctrltran);
        dest.writeString(this.crstatus);
        // updatestatus is written between crstatus and qrno; the reader must keep that position.
        dest.writeString(this.updatestatus);
        dest.writeString(this.qrno);
        dest.writeString(this.statusdesc);
        // The int is written with writeInt and must be read with readInt; mixing types here
        // corrupts every read after it.
        dest.writeInt(this.sentimg);
        // itemName and isSelected are written last, after all the Gson fields, so UI state
        // survives passing the object between screens.
        dest.writeString(this.itemName);
        // Parcel has no boolean writer in this code path, so the flag is stored as one byte: 1 for
        // true, 0 for false.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * Counterpart of writeToParcel; each read must match the write at the same position, in type
     * and order. Unlike the long positional constructor, it does not recompute statusdesc and
     * copies the written value instead.
     */
    protected InvData(Parcel in) {
        // Values come back in the same order as the writes above: invid first, then invno, and so
        // on.
        this.invid = in.readString();
        this.invno = in.readString();
        this.dtcode = in.readString();
        this.invq10 = in.readString();
        this.ctrlid = in.readString();
        this.ctrlno = in.readString();
        this.cucode = in.readString();
        this.cudesc = in.readString();
        this.ardesc = in.readString();
        this.invdate = in.readString();
        this.invdue = in.readString();
        this.shdesc = in.readString();
        this.shlat = in.readString();
        this.shlong = in.readString();
        this.invtran = in.readString();
        this.recnote = in.readString();
        this.ctrlemcode = in.readString();
        this.ctrlemname = in.readString();
        this.ctrlemsur = in.readString();
        this.ctrlcrcode = in.readString();
        this.ctrlcrno = in.readString();
        this.ctrlgpsst = in.readString();
        this.bucode = in.readString();
        this.ctrlsdate1 = in.readString();
        this.ctrlslat1 = in.readString();
        this.ctrlslong1 = in.readString();
        this.ctrlsdate2 = in.readString();
        this.ctrlslat2 = in.readString();
        this.ctrlslong2 = in.readString();
        this.ctrlsdate3 = in.readString();
        this.ctrlslat3 = in.readString();
        this.ctrlslong3 = in.readString();
        this.ctrlsdate4 = in.readString();
        this.ctrlslat4 = in.readString();
        this.ctrlslong4 = in.readString();
        this.ctrlsdate5 = in.readString();
        this.ctrlslat5 = in.readString();
        this.ctrlslong5 = in.readString();
        this.custatus = in.readString();
        this.custatusqr = in.readString();
        this.invcklat = in.readString();
        this.invcklong = in.readString();
        this.invckdesc = in.readString();
        this.invckdate = in.readString();
        this.invckstatus = in.readString();
        this.invcknote = in.readString();
        this.invuload = in.readString();
        this.bulat = in.readString();
        this.bulong = in.readString();
        this.ctrltran = in.readString();
        this.crstatus = in.readString();
        // Restores updatestatus in the slot between crstatus and qrno, matching the write order.
        this.updatestatus = in.readString();
        this.qrno = in.readString();
        this.statusdesc = in.readString();
        // Must stay readInt to match the writeInt in writeToParcel.
        this.sentimg = in.readInt();
        this.itemName = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0, so a round trip
        // keeps the flag unchanged.
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Returns 0 because the parcel holds only strings, an int and a byte, and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
