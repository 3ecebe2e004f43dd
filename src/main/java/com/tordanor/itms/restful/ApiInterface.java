/*
 * Declares the server's web calls for Retrofit: two multipart image uploads, plus form-encoded
 * POSTs for login, invoice and control data, status updates and GPS reports. Each method returns a
 * Call whose JSON body Gson maps to the named model type, most of them as a list. Nothing is sent
 * until the Call is executed or enqueued.
 */
package com.tordanor.itms.restful;

import com.tordanor.itms.Model.CtrlData;
import com.tordanor.itms.Model.InvData;
import com.tordanor.itms.Model.ResultStatus;
import com.tordanor.itms.Model.Users;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ApiInterface {

    String URLpath = "/zitms/mbt";

    /**
     * The caller builds the part, so the form field name and file name sent to the server come
     * from that MultipartBody.Part.
     */
    @Multipart
    @POST("/zitms/mbt/pod_uploadimg3.php")
    Call<ResultStatus> postImage(@Part MultipartBody.Part image);

    @Multipart
    @POST("/zitms/mbt/pod_uploadimgsign3.php")
    Call<ResultStatus> postImageSign(@Part MultipartBody.Part image);

    /**
     * Credentials go as the form fields sUname and sUpwd, and the reply is parsed as a list of
     * Users.
     */
    @FormUrlEncoded
    @POST("/zitms/mbt/pod_getmbappuser.php")
    Call<List<Users>> postUsers(@Field("sUname") String uname, @Field("sUpwd") String upwd);

    @FormUrlEncoded
    @POST("/zitms/mbt/pod_getinvtdata.php")
    Call<List<InvData>> postInvData(@Field("sCrcode") String crcode);

    /**
     * Ten positional String arguments map one-to-one onto these form keys; swapping two of them
     * still compiles but sends the values under the wrong keys.
     */
    @FormUrlEncoded
    @POST("/zitms/mbt/pod_updatepoddata.php")
    Call<List<ResultStatus>> postSendData(@Field("sVersion") String sVersion, @Field("sInvid") String sInvid,
                                          @Field("sCtrlid") String sCtrlid, @Field("sLat") String sLat, @Field("sLongt") String sLongt,
                                          @Field("sConfirmInv") String sConfirmInv, @Field("sConfirmDate") String sConfirmDate,
                                          @Field("sConfirmby") String sConfirmby, @Field("sInvckstatus") String sInvckstatus,
                                          @Field("sInvcknote") String sInvcknote);

    /**
     * Form keys come from the Field annotations, not from the parameter names, so sLat and sLong
     * here are sent as slatFrom and slongFrom.
     */
    @FormUrlEncoded
    @POST("/zitms/mbt/pod_updatecrstatus.php")
    Call<List<ResultStatus>> postUpdateCrStatus(@Field("sCtrlid") String sCtrlid,
                                                @Field("sBucode") String sBucode,
                                                @Field("slatFrom") String sLat,
                                                @Field("slongFrom") String sLong,
                                                @Field("sCrStatus") String sCrStatus,
                                                @Field("sUserid") String sUserid);

    @FormUrlEncoded
    @POST("/zitms/mbt/pod_getctrldata.php")
    Call<List<CtrlData>> postGetCtrldata(@Field("sCtrlid") String sCtrlid);

    @FormUrlEncoded
    @POST("/zitms/mbt/pod_updatectrlgps.php")
    Call<List<ResultStatus>> postUpdateCtrlGPS(@Field("sCtrlid") String sCtrlid, @Field("sLat") String sLat,
                                               @Field("sLongt") String sLongt,  @Field("sDeviceid") String sDeviceid,
                                               @Field("sUserid") String sUserid);

    /**
     * The argument order differs from postUpdateCtrlGPS: the user id comes before latitude and
     * longitude here, so each call must follow its own signature.
     */
    @FormUrlEncoded
    @POST("/zitms/mbt/pod_updatectrlgps_status.php")
    Call<List<ResultStatus>> postUpdateCtrlGPSstatus(@Field("sCtrlid") String sCtrlid, @Field("sStatus") String sStatus,
                                                  @Field("sUserid") String sUserid, @Field("sLat") String sLat,
                                                  @Field("sLongt") String sLongt);

}
