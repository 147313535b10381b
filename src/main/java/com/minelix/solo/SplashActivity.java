/*
 * Opens ServerMessageActivity as soon as it is created and finishes itself, so going back from
 * that screen does not return here.
 */
package com.minelix.solo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, ServerMessageActivity.class);
        startActivity(intent);
        finish();
    }
}
