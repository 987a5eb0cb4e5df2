/*
 * Lists the user's vehicles grouped by how soon their recharge runs out, lets the user pick a
 * recharge option per vehicle, totals the picks and takes payment through Razorpay Checkout.
 * Loading is chained: onCreate calls getRecharges for the plan, and only a plan with options leads
 * to getList, whose devices feed refreshVehicleList and the adapter. The adapter calls refreshList
 * back as picks change. Continue runs razorPayInit to create an order and open Checkout;
 * onPaymentSuccess posts the cart items to razorPaySuccessfull, which reloads the list. The
 * callbacks share plan, vehicles, addTocCartList, total and transaction_id.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bugsnag.android.Bugsnag;
import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapters.ExpiryVehicleListAdapter;
import com.veltarel.model.Plan;
import com.veltarel.model.Vehicle;
import com.veltarel.util.Util;
import com.veltarel.util.dialog.DialogNotPlan;
import com.veltarel.util.dialog.DialogPaymentSuccess;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import es.dmoral.toasty.Toasty;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Besides clicks, the activity receives the adapter's refresh requests and Checkout's payment
 * results, so all three flows meet in the fields below.
 */
public class ExpiryVehicleListActivity extends BaseActivity implements ExpiryVehicleListAdapter.VehicleListener, PaymentResultWithDataListener, View.OnClickListener {
    LinearLayout additemLinear,layoutNoVehicle;
    RelativeLayout reltvVehicle;
    RecyclerView recyclerView;
    ExpiryVehicleListAdapter expiryVehicleListAdapter;
    TextView txt_total_price,txt_continue;
    /**
     * Raw device array from the last getList response; full rebuilds regroup it, and the total
     * loop iterates it rather than the cart list.
     */
    Vehicle[] vehicles;
    /**
     * Set by getRecharges before getList is ever called; refreshVehicleList, onClick and
     * razorPayInit dereference it, so they rely on that order.
     */
    Plan plan;
    /**
     * Vehicle passed in by the caller, if any; each full rebuild forces it into the cart, and it
     * is cleared after a successful payment so the reload does not re-add it.
     */
    Vehicle selectedVehicle;
    /**
     * Sum of the selected option amounts, reset to zero on every refresh; it is both the shown
     * price and the amount sent for payment.
     */
    double total = 0;

    private List<Vehicle> vehicleList = new ArrayList<>();
    /**
     * These four lists are cleared and refilled on each full rebuild, then concatenated in this
     * order into vehicleList.
     */
    List<Vehicle> addTocCartList = new ArrayList<>();
    List<Vehicle> expiredList = new ArrayList<>();
    List<Vehicle> expireSoonList = new ArrayList<>();
    List<Vehicle> otherList = new ArrayList<>();

    /**
     * Issued by the server when the order is created and held until onPaymentSuccess sends it back
     * in razorPaySuccessfull.
     */
    String transaction_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preloading Checkout here readies it before razorPayInit opens the payment form.
        Checkout.preload(getApplicationContext());
        setContentView(R.layout.activity_expiry_vehicle_list);

        reltvVehicle = findViewById(R.id.reltvVehicle);
        layoutNoVehicle = findViewById(R.id.layoutNoVehicle);

        additemLinear = findViewById(R.id.additemLinear);
        additemLinear.setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        expiryVehicleListAdapter = new ExpiryVehicleListAdapter(this,this);
        recyclerView.setAdapter(expiryVehicleListAdapter);

        // Null when no vehicle was passed; refreshVehicleList checks for that before comparing
        // ids.
        selectedVehicle=(Vehicle)getIntent().getParcelableExtra("vehicle");


        txt_total_price = findViewById(R.id.txt_total_price);
        additemLinear = findViewById(R.id.additemLinear);
        txt_continue = findViewById(R.id.txt_continue);
        txt_continue.setOnClickListener(this);

        // Starts the load chain; the device list is fetched only after a usable plan arrives.
        getRecharges();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    public void getRecharges(){

        AppService appService = ServiceLoader.createService(AppService.class);
        Call<JsonObject> call = appService.getRechargePlans("Bearer " + Util.getApiKey(this));
        call.enqueue(new DataCallback<JsonObject>(this, true, false) {


            @Override
            protected void failure(Throwable t) {
                t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject object = response.body();


            }

            @Override
            protected void success(Response<JsonObject> response) {


                JsonObject object = response.body();


                // A valid response becomes the plan, and only a plan with a non-empty options
                // array loads devices. An empty plan or an invalid status both show DialogNotPlan,
                // whose choice opens AboutUsActivity and finishes this screen.
                if (Util.validateResponseStatus(object, ExpiryVehicleListActivity.this)) {
                    plan = Util.convert(Util.json(object), Plan.class);
                    if(plan.getOptions() != null && plan.getOptions().length!=0){
                        getList();
                    }else{
                        new DialogNotPlan(ExpiryVehicleListActivity.this){
                            @Override
                            protected void select(String value) {
                                Intent i = new Intent(ExpiryVehicleListActivity.this, AboutUsActivity.class);
                                startActivity(i);
                                finish();
                            }
                        }.showDialog();
                    }


                }
                else {
                    new DialogNotPlan(ExpiryVehicleListActivity.this){
                        @Override
                        protected void select(String value) {
                            Intent i = new Intent(ExpiryVehicleListActivity.this, AboutUsActivity.class);
                            startActivity(i);
                            finish();
                        }
                    }.showDialog();
                }
            }
        });
    }
    public void getList(){

        AppService appService = ServiceLoader.createService(AppService.class);
        // The request carries the bearer key, the device id from Util and a fixed 0.
        Call<JsonObject> call = appService.getDevices("Bearer " + Util.getApiKey(this), Util.getAndriodId(this),0);
        call.enqueue(new DataCallback<JsonObject>(this, true, false) {


            @Override
            protected void failure(Throwable t) {
                t.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                JsonObject object = response.body();


            }

            @Override
            protected void success(Response<JsonObject> response) {

                JsonObject object = response.body();



                // Both a valid status and a "devices" key are needed; otherwise the no-vehicle
                // layout replaces the list.
                if (Util.validateResponseStatus(object, ExpiryVehicleListActivity.this) && Util.validateResponseKey(object, "devices")) {


                    JsonArray algosJsonArray = object.get("devices").getAsJsonArray();
                    vehicles = Util.convert(Util.json(algosJsonArray), Vehicle[].class);
                    if (vehicles != null && vehicles.length>0) {
                        layoutNoVehicle.setVisibility(View.GONE);
                        reltvVehicle.setVisibility(View.VISIBLE);
                        try {
                            // A ParseException from expiry-date parsing is reported to Bugsnag,
                            // and the adapter keeps whatever it showed before.
                            refreshVehicleList(false);
                        } catch (ParseException e) {

                            Bugsnag.notify(e);
                        }
                    }
                    else{
                        layoutNoVehicle.setVisibility(View.VISIBLE);
                        reltvVehicle.setVisibility(View.GONE);

                    }
                } else {
                    layoutNoVehicle.setVisibility(View.VISIBLE);
                    reltvVehicle.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * With refreshOnlyTotal true, the grouping and adapter data are left as they are and only the
     * total and price bar are recomputed; with false, everything is rebuilt from vehicles.
     */
    public void refreshVehicleList(boolean refreshOnlyTotal) throws ParseException {

        total = 0;

        if(!refreshOnlyTotal) {
            vehicleList.clear();
            addTocCartList.clear();
            expiredList.clear();
            expireSoonList.clear();
            otherList.clear();
            // Each vehicle lands in exactly one group, checked in order: cart, then expired, then
            // expiring within 30 days, then other. Example: an expiry 10 days away gives 10, which
            // is not below 0 but is at most 30, so "expiring soon"; 45 days gives "other"; -3
            // gives "expired"; a null date gives "other".
            for (Vehicle vehicle : vehicles) {
                // A matching id marks the caller's vehicle as in the cart, so the screen opens
                // with it preselected.
                if (selectedVehicle != null && (vehicle.getId() == selectedVehicle.getId())) {
                    vehicle.setIs_add_to_cart(true);
                }
                if(vehicle.isIs_add_to_cart()) {
                    vehicle.setExpiry_status("cart");
                    addTocCartList.add(vehicle);

                }
                else if (vehicle.getExpiration_date() != null && Util.diffDaysFromNow(vehicle.getExpiration_date()) < 0) {
                    vehicle.setExpiry_status("expired");
                    expiredList.add(vehicle);
                }
                else if (vehicle.getExpiration_date() != null && Util.diffDaysFromNow(vehicle.getExpiration_date()) <= 30) {
                    vehicle.setExpiry_status("expiring soon");
                    expireSoonList.add(vehicle);
                }
                else{
                    vehicle.setExpiry_status("other");
                    otherList.add(vehicle);
                }
            }
            vehicleList.addAll(addTocCartList);
            vehicleList.addAll(expiredList);
            vehicleList.addAll(expireSoonList);
            vehicleList.addAll(otherList);
            if(vehicleList.size()>0) {
                layoutNoVehicle.setVisibility(View.GONE);
                reltvVehicle.setVisibility(View.VISIBLE);
            }
            else{
                layoutNoVehicle.setVisibility(View.VISIBLE);
                reltvVehicle.setVisibility(View.GONE);

            }

            // The adapter gets the ordered list together with the plan's options so each row can
            // offer them.
            expiryVehicleListAdapter.setVehicles(vehicleList, plan.getOptions(), plan);
        }
        if (vehicles!=null && vehicles.length>0) {


            additemLinear.setVisibility(View.VISIBLE);

            // Any vehicle with a selected option adds to the total, whether or not it is in the
            // cart list. Example: options of 500 and 1000 give 1500.0.
            for (Vehicle vehicle:vehicles) {
                if (vehicle.getSelected_option()!=null)
                total+=vehicle.getSelected_option().getAmount();
            }
            // Plain string concatenation of the double, so a 1500 total shows as the currency
            // symbol followed by "1500.0".
            txt_total_price.setText(plan.getCurrency_symbol() +""+ total);

        }
        if(total>0)
            additemLinear.setVisibility(View.VISIBLE);
        else
            additemLinear.setVisibility(View.GONE);
    }

    @Override
    public void refreshList(boolean refreshOnlyTotal) throws ParseException {
        refreshVehicleList(refreshOnlyTotal);
    }

    public void razorPayInit(double amount){

        AppService appService = ServiceLoader.createService(AppService.class);
        // Asks the server to create an order for the given total before Checkout can be opened.
        Call<JsonObject> call = appService.rechargeRazorpayInitiate("Bearer " + Util.getApiKey(this),amount);
        call.enqueue(new DataCallback<JsonObject>(this, true) {


            @Override
            protected void failure(Throwable t) {

            }

            @Override
            protected void failure(Response<JsonObject> response) {

            }

            @Override
            protected void success(Response<JsonObject> response) {


                JsonObject object = response.body();


                if (Util.validateResponseStatus(object, ExpiryVehicleListActivity.this)) {

                    // transaction_id is updated only when the key is present; otherwise the
                    // earlier value stays.
                    if(Util.validateResponseKey(object, "transaction_id")) {
                        transaction_id = object.get("transaction_id").getAsString();

                    }

                    // Checkout opens only with a server order id, using the Razorpay key from the
                    // plan's gateways; without it the server's message, or a fixed text, is shown
                    // as an error.
                    if(Util.validateResponseKey(object, "razorpay_order_id")) {
                        Checkout co = new Checkout();
                        co.setImage(R.drawable.logo);
                        co.setKeyID(plan.getGateways().getRazorpay().getKey());

                        try {
                            JSONObject options = new JSONObject();
                            options.put("name", plan.getMerchant_name());
                            options.put("description",plan.getMerchant_description());
                            options.put("order_id", object.get("razorpay_order_id").getAsString());
                            options.put("currency", plan.getCurrency_code());
                            options.put("amount", amount);
                            co.open(ExpiryVehicleListActivity.this, options);

                        } catch (Exception e) {
                            Bugsnag.notify(e);
                        }

                    }
                    else {
                        if(Util.validateResponseKey(object, "message")) {
                            Toasty.error(ExpiryVehicleListActivity.this, object.get("message").getAsString(), Toast.LENGTH_SHORT, true).show();
                        }
                        else
                            Toasty.error(ExpiryVehicleListActivity.this, "Order not does not exist", Toast.LENGTH_SHORT, true).show();
                    }


                }
                else {
                    if(Util.validateResponseKey(object, "message")) {
                        Toasty.error(ExpiryVehicleListActivity.this, object.get("message").getAsString(), Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.txt_continue:
                // Checks run in order: an empty cart, then a zero total, then a missing Razorpay
                // gateway, each with a toast. Only when all pass is the order requested for the
                // current total.
                if(addTocCartList.size() == 0)
                    Toast.makeText(this, "Select at least one vehicle", Toast.LENGTH_SHORT).show();
                else if(total == 0)
                    Toast.makeText(this, "Amount should be greater then 0", Toast.LENGTH_SHORT).show();
                else if(plan.getGateways().getRazorpay() == null)
                    Toast.makeText(this, "Razorpay not initiate", Toast.LENGTH_SHORT).show();
                else
                    razorPayInit(total);
                break;
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        // The ids are read from paymentData rather than the razorpayPaymentId argument; the order
        // id and signature come only from there.
        String razorPaypayment = paymentData.getPaymentId();
        String signature = paymentData.getSignature();
        String orderId = paymentData.getOrderId();

        Map<String, Object> map = new HashMap<>();
        int i=0;
        // Cart items become indexed form keys. Example: two cart vehicles give
        // items[0][device_id], items[0][option_id], items[1][device_id] and items[1][option_id].
        // Each cart vehicle's selected option id is read directly here.
        for (Vehicle v:addTocCartList) {
            map.put("items["+i+"][device_id]",v.getId());
            map.put("items["+i+"][option_id]",v.getSelected_option().getId());

            i++;
        }

        // The amount sent is the total held since the order was created, along with the stored
        // transaction_id.
        razorPaySuccessfull(total, "razorpay",orderId,razorPaypayment,signature,transaction_id,map);

    }

    @Override
    public void onPaymentError(int code, String description, PaymentData paymentData) {

    }

    public void razorPaySuccessfull(double amount,String gateway,String order_id,String payment_id,String signature,String transaction_id,Map<String, Object> map){

        AppService appService = ServiceLoader.createService(AppService.class);
        // Confirms the payment to the server with the gateway name, order, payment id, signature
        // and the item map.
        Call<JsonObject> call = appService.rechargeRazorpaySuccessfull("Bearer " + Util.getApiKey(this),amount,gateway,order_id,payment_id,signature,transaction_id,map);
        call.enqueue(new DataCallback<JsonObject>(this, true) {


            @Override
            protected void failure(Throwable t) {

            }

            @Override
            protected void failure(Response<JsonObject> response) {

            }

            @Override
            protected void success(Response<JsonObject> response) {


                JsonObject object = response.body();


                if (Util.validateResponseStatus(object, ExpiryVehicleListActivity.this)) {


                    if(Util.validateResponseKey(object, "message")) {
                        Toasty.success(ExpiryVehicleListActivity.this, object.get("message").getAsString(),Toast.LENGTH_SHORT,true).show();
                    }
                    // Cleared before getList so the reload does not force this vehicle back into
                    // the cart.
                    selectedVehicle=null;
                    new DialogPaymentSuccess(ExpiryVehicleListActivity.this).showDialog();
                    // Reloading from the server rebuilds the groups, the adapter and the total
                    // from fresh device data.
                    getList();



                }
                else {
                    if(Util.validateResponseKey(object, "message")) {
                        Toasty.error(ExpiryVehicleListActivity.this, object.get("message").getAsString(), Toast.LENGTH_SHORT, true).show();
                    }
                }
            }
        });
    }
}
