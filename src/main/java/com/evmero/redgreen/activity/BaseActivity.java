/*
 * Gives every activity that extends it the same darkened status bar, using R.color.taskbar, right
 * after the framework's own onCreate runs.
 */
package com.evmero.redgreen.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evmero.redgreen.R;
import com.evmero.redgreen.utility.Utility;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utility.darkenStatusBar(BaseActivity.this, R.color.taskbar);
    }

}
