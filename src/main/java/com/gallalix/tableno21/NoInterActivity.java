/*
 * Shows the no-internet layout; the online screens open it when no network is active.
 */
package com.gallalix.tableno21;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class NoInterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_inter);
    }
}
