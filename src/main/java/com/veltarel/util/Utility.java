/*
 * Sends two kinds of settings requests to the server through the service built by ServiceLoader,
 * and reports the outcome with toasts. updateDeviceAlert switches one named device alert on or
 * off; saveAndUpdateService creates or updates a service record and then runs the caller's
 * follow-up. Both calls are asynchronous: each method returns at once, and its results arrive
 * later in the DataCallback.
 */
package com.veltarel.util;

import android.content.Context;
import android.widget.Toast;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.google.gson.JsonObject;

import es.dmoral.toasty.Toasty;

import retrofit2.Call;
import retrofit2.Response;

public class Utility {

    /**
     * The token is sent exactly as passed, so the caller supplies any scheme prefix; DialogAlert
     * passes "Bearer " plus the API key. A status of 1 is reported as on, and every other value as
     * off.
     */
    public static void updateDeviceAlert(final Context context, String token, int device_id, final String alertName, final String alertValue, final int status) {
        AppService appService = ServiceLoader.createService(AppService.class);
        Call<JsonObject> responseCall = appService.updateDeviceAlerts(token,device_id,alertName,alertValue,status, Util.getAndriodId(context));
        // Both failure overrides are empty, so neither a thrown error nor an error response
        // produces a toast from this method.
        responseCall.enqueue(new DataCallback<JsonObject>(context,true,false) {
            @Override
            protected void failure(Throwable t) {
            }

            @Override
            protected void failure(Response<JsonObject> response) {
            }

            @Override
            protected void success(Response<JsonObject> response) {
                String message = "";
                JsonObject object = response.body();
                // A toast appears only when validateResponseStatus accepts the body; otherwise the
                // method ends without showing anything.
                if (Util.validateResponseStatus(object,context)) {
                    if(alertName.equals("defence"))
                    {
                        if(status == 1)
                        {
                            message = "Anti Theft Alert On";
                        }else{
                            message = "Anti Theft Alert Off";
                        }
                        Toasty.info(context, message, Toast.LENGTH_SHORT,true).show();
                    }else{
                        // Only underscores become spaces, and the whole label is then upper-cased,
                        // so "low_battery" with status 0 reads "LOW BATTERY Alert Off".
                        String label = alertName.replace("_"," ");
                        if(status == 1)
                        {
                            Toasty.info(context, label.toUpperCase() + " Alert On", Toast.LENGTH_SHORT,true).show();
                        }else{
                            Toasty.info(context, label.toUpperCase() + " Alert Off", Toast.LENGTH_SHORT,true).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * A service_id of 0 creates a new service record; any other id updates that record.
     * interval_type is lower-cased before sending, so it must not be null. saved, when given,
     * runs once the server has answered.
     */
    public static void saveAndUpdateService(final Context context,int service_id,String name,int vehicle_id,String interval,String interval_type,String interval_unit,String last_service_at,String trigger_margin,int is_active,int is_due,final Runnable saved){
        AppService appService = ServiceLoader.createService(AppService.class);
        Call<JsonObject> responseCall;
        // Both branches send the same fields, and the update also names service_id; the key gets
        // its "Bearer " prefix here, unlike updateDeviceAlert, which takes a ready token.
        if(service_id == 0){
            responseCall = appService.saveService("Bearer " + Util.getApiKey(context),name,vehicle_id,interval,interval_type.toLowerCase(),interval_unit,last_service_at,trigger_margin,is_active,is_due,Util.getMobileId(context));
        }else{
            responseCall = appService.updateService("Bearer " + Util.getApiKey(context),service_id,name,vehicle_id,interval,interval_type.toLowerCase(),interval_unit,last_service_at,trigger_margin,is_active,is_due,Util.getMobileId(context));
        }
        responseCall.enqueue(new DataCallback<JsonObject>(context,false) {
            @Override
            protected void failure(Throwable t) {

            }
            @Override
            protected void failure(Response<JsonObject> response) {

            }
            @Override
            protected void success(Response<JsonObject> response) {
                JsonObject object = response.body();
                if (Util.validateResponseStatus(object,context)) {
                    if(Util.validateResponseKey(object,"message")){
                        Toast.makeText(context,object.get("message").getAsString(),Toast.LENGTH_SHORT).show();
                    }
                }
                // saved runs on this success path whether or not the status check passed; neither
                // failure override calls it, so a failed request skips it.
                if (saved != null) {
                    saved.run();
                }
            }
        });
    }
}
