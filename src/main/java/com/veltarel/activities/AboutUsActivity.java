/*
 * Shows the support contact card. On create it binds the views, paints any Support object cached
 * under the "support" key, then asks the server for fresh details; a valid reply is cached and
 * painted again. updateView fills in the text and reveals the optional rows whose values are
 * present. onClick turns the shown details into email, messaging and dial intents. The shared
 * support field stays null until the cache or the server supplies it, so onClick checks it before
 * use.
 */
package com.veltarel.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.model.Support;
import com.veltarel.util.Util;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import retrofit2.Response;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    ImageView circularImageView;
    TextView tv_name,tv_mobile,tv_alternate_mobile,tv_email,tv_address_1,tv_address_2,tv_address_other;
    LinearLayout linearAlternate,linearAddress,linearEmail;
    /**
     * Last loaded support details, from the cache or the server; null until one of them succeeds,
     * and replaced whole by each successful refresh.
     */
    Support support;
    ImageView img_call,img_alternate_call,img_whatsapp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle("Support");
        linearAlternate=findViewById(R.id.linearAlternate);
        linearAddress=findViewById(R.id.linearAddress);
        linearEmail=findViewById(R.id.linearEmail);
        linearEmail.setOnClickListener(this);

        tv_name=findViewById(R.id.tv_name);
        tv_name=findViewById(R.id.tv_name);
        circularImageView=findViewById(R.id.profile_photo);
        tv_name=findViewById(R.id.tv_name);
        tv_mobile=findViewById(R.id.tv_mobile);
        tv_alternate_mobile=findViewById(R.id.tv_alternate_mobile);
        tv_email=findViewById(R.id.tv_email);
        tv_address_1=findViewById(R.id.tv_address_1);
        tv_address_2=findViewById(R.id.tv_address_2);
        tv_address_other=findViewById(R.id.tv_address_other);
        img_call=findViewById(R.id.img_call);
        img_call.setOnClickListener(this);

        img_whatsapp=findViewById(R.id.img_whatsapp);
        img_whatsapp.setOnClickListener(this);
        img_alternate_call=findViewById(R.id.img_alternate_call);
        img_alternate_call.setOnClickListener(this);


        // Show the cached support details first, then refresh from the server
        if ((support= Util.readObject(Support.class, this, "support",null))!=null){
            updateView();
        }

        // Runs even when a cached copy was already shown, so the screen is painted twice when both
        // exist, and the server values overwrite the cached text.
        getSupport();
    }

    public void getSupport(){
        AppService service = ServiceLoader.createService(AppService.class);
        // The Bearer header is rebuilt from the stored API key on every call.
        service.getSupport("Bearer " + Util.getApiKey(this)).enqueue(new DataCallback<JsonObject>(this, true,false) {
            @Override
            protected void failure(Response<JsonObject> reponse) {
            }

            @Override
            protected void success(Response<JsonObject> reponse) {
                JsonObject responseObj = reponse.body();
                // Both checks must pass, so a reply without a "support" object leaves the current
                // support field and the cache untouched.
                if (Util.validateResponseStatus(responseObj, AboutUsActivity.this) && Util.validateResponseKey(responseObj, "support")) {
                    JsonObject body = responseObj.get("support").getAsJsonObject();
                    support = Util.convert(Util.json(body), Support.class);
                    // Only an object that converted without failing is written to the cache, so
                    // the next visit starts from the latest good copy.
                    if (support!=null){
                        Util.writeObject(AboutUsActivity.this,"support",support);
                        updateView();
                    }
                }
            }

            @Override
            protected void failure(Throwable throwable) {

            }
        });
    }

    /**
     * Requires support to be non-null, and both callers check this first. An optional value counts
     * as present only when it is non-empty after trimming, so "   " is treated like null. Rows are
     * only ever made visible here, never hidden, so a row revealed by the cached copy stays on
     * screen after a refresh that no longer carries that value.
     */
    public void updateView(){
        if (support.getImage_path()!=null && support.getImage_path().trim().length()>0)
            Picasso.with(this).load(support.getImage_path()).placeholder(R.drawable.user_svg).into(circularImageView);
        tv_name.setText(support.getName());
        tv_mobile.setText(support.getMobile_no());

        if (support.getAlt_mobile_no()!=null && support.getAlt_mobile_no().trim().length()>0) {
            linearAlternate.setVisibility(View.VISIBLE);
            tv_alternate_mobile.setText(support.getAlt_mobile_no());
        }
        if (support.getEmail()!=null && support.getEmail().trim().length()>0) {
            linearEmail.setVisibility(View.VISIBLE);
            tv_email.setText(support.getEmail());
        }


        if (support.getAddress()!=null && support.getAddress().trim().length()>0){
            linearAddress.setVisibility(View.VISIBLE);
            tv_address_1.setText(support.getAddress());

        }
        // Either address line reveals the shared address block, and the second line also has to
        // make its own text view visible.
        if (support.getAddress_2()!=null && support.getAddress_2().trim().length()>0) {
            linearAddress.setVisibility(View.VISIBLE);
            tv_address_2.setText(support.getAddress_2());
            tv_address_2.setVisibility(View.VISIBLE);
        }

        // Joins the present parts with ", " after the city and after the state; for example, city
        // Pune, state MH and pincode 411001 give "Pune, MH, 411001".
        String address = "";
        if (support.getCity()!=null && support.getCity().trim().length()>0)
            address = support.getCity()+", ";
        if (support.getState()!=null && support.getState().trim().length()>0)
            address+= support.getState()+", ";
        if (support.getPincode()!=null && support.getPincode().trim().length()>0)
            address+= support.getPincode();

        if (address.trim().length()>0){
           tv_address_other.setVisibility(View.VISIBLE);
            tv_address_other.setText(address);
        }



    }

    @Override
    public void onClick(View v) {
        // Support details may not be loaded yet
        if (support == null) {
            return;
        }
        switch (v.getId()){

            case R.id.linearEmail:
                if (support.getEmail()!=null && support.getEmail().trim().length()>0) {
                    // A mailto: URI with ACTION_SENDTO limits the choice to email apps; the catch
                    // shows a toast when none is installed.
                    String uriText = "mailto:" + support.getEmail();

                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(uriText));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "Mail Sender not found", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.img_whatsapp:
                if (support.getMobile_no()!=null && support.getMobile_no().trim().length()>0){
                    // Opens an SMS-style conversation to the main number, but setPackage pins it
                    // to one messaging app, so if that app is missing the catch reports it and the
                    // plain SMS app is not used.
                    Uri uri = Uri.parse("smsto:"+support.getMobile_no());
                    Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                    i.putExtra("sms_body", "");
                    i.setPackage("com.whatsapp");
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this,"Whatsapp not found",Toast.LENGTH_SHORT).show();
                    }
                }
                break;


            case R.id.img_call:
                if (support.getMobile_no()!=null && support.getMobile_no().trim().length()>0){
                    // ACTION_DIAL only opens the dialer with the number filled in and needs no
                    // call permission; unlike the email and messaging cases, there is no catch
                    // around it.
                    Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+support.getMobile_no()));
                    startActivity(intent);
                }
                break;

            case R.id.img_alternate_call:
                if (support.getAlt_mobile_no()!=null && support.getAlt_mobile_no().trim().length()>0){
                    Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+support.getAlt_mobile_no()));
                    startActivity(intent);
                }
                break;

        }
    }
}
