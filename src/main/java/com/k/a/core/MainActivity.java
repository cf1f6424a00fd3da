/*
 * Builds the main layout, creates the ApiManager singleton so the manifest keys are read and, on a
 * first run, registration is sent, then calls a and c on a new com.i.a.a.a_2 with a content-type
 * pair and the bp37_regist_url string resource; both callbacks are empty, so any result is
 * ignored.
 */
package com.k.a.core;

import android.app.Activity;
import android.os.Bundle;

import com.i.a.a.c;
import com.mhealth37.open.sdk.R;

import org.apache.http.Header;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ApiManager.getInstance(this);

        com.i.a.a.a_2 client = new com.i.a.a.a_2();
        client.a("content-type", "application/json");
        client.c(getString(R.string.bp37_regist_url), null, new c() {
            @Override
            public void a(int statusCode, Header[] headers, byte[] responseBody) {
            }

            @Override
            public void a(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

}
