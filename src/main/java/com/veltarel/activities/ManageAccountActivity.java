/*
 * Shows the saved accounts in a list and opens AddAccountActivity to add another. The list is
 * rebuilt in onResume, so an account added there appears when the user returns.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltarel.R;
import com.veltarel.adapters.AccountAdapter;
import com.veltarel.util.Util;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Map;

public class ManageAccountActivity extends BaseActivity {

    TextView add_account;
    public ListView listView;
    public AccountAdapter accountAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_account);

        listView = findViewById(R.id.list);
        listView.setTextFilterEnabled(true);

        add_account = findViewById(R.id.add_account);
        add_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ManageAccountActivity.this, AddAccountActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        ArrayList<JsonObject> accountList = new ArrayList<JsonObject>();
        JsonObject accountObject = Util.readObject(JsonObject.class, ManageAccountActivity.this, "users", null);

        // Saved accounts are read from the "users" object, or from "accounts" when that is absent.
        // Each entry's value has to be a JSON object, since getAsJsonObject throws for any other
        // element.
        if (accountObject == null)
            accountObject = Util.readObject(JsonObject.class, ManageAccountActivity.this, "accounts", null);
        for (Map.Entry<String, JsonElement> entry : accountObject.entrySet()) {
            accountList.add(entry.getValue().getAsJsonObject());
        }
        accountList(accountList);
    }

    public void accountList(ArrayList<JsonObject> accountList) {
        // The adapter's rows come from Util.getUserList, and a new adapter replaces the old one on
        // each resume.
        accountAdapter = new AccountAdapter(ManageAccountActivity.this,Util.getUserList(ManageAccountActivity.this));
        listView.setAdapter(accountAdapter);
    }

}
