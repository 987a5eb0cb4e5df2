/*
 * Lists the user's share links and lets them add or delete one. The list is fetched from the
 * server on each onResume, so it loads on first open and again after returning from
 * ShareLinkActivity. ShareLinkAdapter shows the rows and calls back into delete. delete asks the
 * server to remove the link and reloads the list when that succeeds.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.model.ShareLink;
import com.veltarel.util.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class ShareLinkListActivity extends BaseActivity implements ShareLinkAdapter.ShareLinkListener {

    FloatingActionButton fab_new_share;
    RecyclerView recyclerView;
    ShareLinkAdapter shareLinkAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_link_list);

        fab_new_share = findViewById(R.id.fab_new_share);
        fab_new_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started without the share_link extra, so ShareLinkActivity creates a new link.
                Intent intent = new Intent(ShareLinkListActivity.this, ShareLinkActivity.class);
                startActivity(intent);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The activity serves as both the context and the delete listener.
        shareLinkAdapter = new ShareLinkAdapter(this, this);
        recyclerView.setAdapter(shareLinkAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate picks up links created or edited on the other
        // screen.
        getLinks();
    }

    /**
     * Reads the sharedDevices array into ShareLink objects and hands them to the adapter. Request
     * failures are ignored, so the current list stays on screen.
     */
    public void getLinks(){
        AppService service = ServiceLoader.createService(AppService.class);
        Call<JsonObject> jsonCall = service.getShare("Bearer "+ Util.getApiKey(this));
        jsonCall.enqueue(new DataCallback<JsonObject>(ShareLinkListActivity.this, true, false) {
            @Override
            protected void failure(Throwable throwable) {
                throwable.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> jsonResponse) {
            }

            @Override
            protected void success(Response<JsonObject> jsonResponse) {
                JsonObject jsonObject = jsonResponse.body();
                if (Util.validateResponseStatus(jsonObject, ShareLinkListActivity.this)) {
                    if (Util.validateResponseKey(jsonObject, "sharedDevices")) {
                        JsonArray data = jsonObject.get("sharedDevices").getAsJsonArray();
                        ShareLink[] resultShareLinks = Util.convert(Util.json(data), ShareLink[].class);
                        // The locally stored base URL is the fallback; a base_url field in the
                        // response replaces it.
                        String base_url = Util.getBaseUrl(ShareLinkListActivity.this);

                        if (Util.validateResponseKey(jsonObject, "base_url")){
                            base_url = jsonObject.get("base_url").getAsString();
                        }

                        // Arrays.asList wraps the array in a fixed-size list; the adapter only
                        // reads from it.
                        shareLinkAdapter.setShareLink(Arrays.asList(resultShareLinks), base_url);
                    }
                }
            }
        });
    }

    /**
     * Sends the delete with the method string "DELETE" and the link's id. On a valid status it
     * reloads the whole list rather than removing the row locally.
     */
    @Override
    public void delete(ShareLink shareLink) {
        AppService service = ServiceLoader.createService(AppService.class);
        String method = "DELETE";
        Call<JsonObject> jsonCall = service.deleteShare("Bearer "+Util.getApiKey(this),method,shareLink.getId(),null);
        jsonCall.enqueue(new DataCallback<JsonObject>(ShareLinkListActivity.this, true, false) {
            @Override
            protected void failure(Throwable throwable) {
                throwable.getMessage();
            }

            @Override
            protected void failure(Response<JsonObject> jsonResponse) {
            }

            @Override
            protected void success(Response<JsonObject> jsonResponse) {
                JsonObject jsonObject = jsonResponse.body();

                if (Util.validateResponseStatus(jsonObject, ShareLinkListActivity.this)) {
                    getLinks();
                }
            }
        });
    }
}
