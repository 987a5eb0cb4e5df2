/*
 * Shows the user's notifications as a paged list. onViewCreated starts the first request. When the
 * list is scrolled to its end, PaginationListener calls loadMoreItems, which advances currentPage,
 * takes the last loaded item's id as the cursor lastId, and calls callApi again. getMessage sends
 * the bearer key, cursor and page number. A valid response goes to updateMessage, which appends
 * the page to MessageListAdapter ahead of a loading row; a missing connection or a failed call
 * goes to pageFailed, which undoes the page step. isLoading, currentPage, lastId and messages are
 * the state these steps share.
 */
package com.veltarel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltarel.Api.AppService;
import com.veltarel.Api.DataCallback;
import com.veltarel.Api.ServiceLoader;
import com.veltarel.R;
import com.veltarel.adapters.MessageListAdapter;
import com.veltarel.model.Message;
import com.veltarel.util.PaginationListener;
import com.veltarel.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AlertsFragment extends BaseFragment {
    /**
     * Set in onAttach, which runs before onCreateView, so the layout manager and adapter get a
     * non-null context.
     */
    Context mContext;
    public RecyclerView recyclerView;
    public MessageListAdapter messageListAdapter;
    private List<Message> messages = new ArrayList<>();
    /**
     * Starts at 1. Page 1 is the only page that shows the progress dialog, and the only one that
     * does not first remove a loading row.
     */
    private int currentPage = 1;
    private boolean isLoading = false;
    public RelativeLayout notification_layout;
    /**
     * The cursor sent with every request: "0" for the first page, then the id of the last item of
     * the latest page.
     */
    String lastId="0";

    @Override
    public void onCreate(@Nullable Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_alert, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        notification_layout = view.findViewById(R.id.notification_layout);
        messageListAdapter = new MessageListAdapter(mContext);
        recyclerView.setAdapter(messageListAdapter);
        recyclerView.addOnScrollListener(new PaginationListener(linearLayoutManager) {

            @Override
            protected void loadMoreItems() {
                // This flag stops the scroll listener from requesting another page while one is in
                // flight. It is cleared when a non-empty page arrives, or by pageFailed when the
                // page does not arrive; an empty page keeps further paging blocked.
                isLoading = true;
                ++currentPage;
                // The cursor is the id of the last item of the latest page, since messages holds
                // only that page.
                lastId=messages.get(messages.size() - 1).getId();
                callApi();
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }

            @Override
            public boolean isLastPage() {
                // Never reports a last page, so isLoading is the only thing that stops paging.
                return false;
            }
        });
        return view;
    }

    /**
     * Loaded once per view; coming back to this screen keeps the pages already shown. The view is
     * in the screen by now, which the offline message needs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callApi();
    }


    public void callApi() {
        // Without a connection no request is sent; for a next page, pageFailed also rolls back the
        // page number.
        if (Util.isConnectedToInternet()) {
            getMessage();
        } else {
            Snackbar.make(notification_layout, "No Internet Connection", Snackbar.LENGTH_LONG).show();
            pageFailed();

        }
    }

    /**
     * A next page that did not arrive is asked for again on the next scroll to the end.
     */
    private void pageFailed() {
        // Guarded by isLoading so that a failed first load, which never set the flag, leaves
        // currentPage at 1 instead of dropping it to 0.
        if (isLoading) {
            isLoading = false;
            --currentPage;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public void getMessage() {

        // Only the first page blocks the screen with a progress dialog; later pages rely on the
        // adapter's loading row instead.
        if (currentPage == 1)
            Util.showProgress(mContext, "Please Wait..");

        AppService messageService = ServiceLoader.createService(AppService.class);
        log(" lastId = "+lastId+" currentPage = "+currentPage);
        Call<JsonObject> call = messageService.getNotifications("Bearer " + Util.getApiKey(mContext), lastId, currentPage);
        call.enqueue(new DataCallback<JsonObject>(mContext, true, false) {
            @Override
            protected void success(Response<JsonObject> response) {
                Util.dismissProgress();
                JsonObject jsonObject = response.body();
                log(jsonObject.toString());

                // A response whose status check fails, or that lacks the notifications key,
                // changes nothing, and isLoading and currentPage stay as they were.
                if (Util.validateResponseStatus(jsonObject,mContext) &&
                        Util.validateResponseKey(jsonObject,"notifications")) {
                    updateMessage(jsonObject);
                }
            }

            @Override
            protected void failure(Throwable t) {
                Util.dismissProgress();
                pageFailed();
            }

            @Override
            protected void failure(Response<JsonObject> response) {
                Util.dismissProgress();
                pageFailed();
            }
        });
    }


    public void updateMessage(JsonObject jsonObject) {

        List<Message> messageArrayList = new ArrayList<>();

        JsonArray messageArray = jsonObject.get("notifications").getAsJsonArray();

        if (messageArray != null && !messageArray.isJsonNull() && messageArray.size() > 0) {
            for (JsonElement jsonElement : messageArray) {
                // Each array element is converted through Util into a Message before anything is
                // added to the adapter.
                messageArrayList.add(Util.convert(Util.json((jsonElement)), Message.class));
            }

            log("messageArrayList size .... = " + messageArrayList.size());

            // From page 2 on, the loading row added after the previous page is removed before the
            // new items are appended, and a fresh one is added after them.
            if (currentPage != 1)
                messageListAdapter.removeLoading();

            messageListAdapter.addItems(messageArrayList);

            messageListAdapter.addLoading();
            // Cleared only here, once a non-empty page is in the adapter, so the next scroll to
            // the end can request page currentPage + 1.
            isLoading = false;

            messages = messageArrayList;
        }

        // Checked after every response, so the toast appears whenever the adapter holds no rows,
        // for example when the first page arrives empty.
        if (messageListAdapter.getItemCount() == 0) {
            Toast.makeText(mContext, "Notifications not found", Toast.LENGTH_SHORT).show();
        }

    }

}
