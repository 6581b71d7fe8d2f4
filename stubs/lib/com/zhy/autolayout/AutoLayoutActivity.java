// Stand-in for AndroidAutoLayout (com.zhy:autolayout), written for this project: an androidx
// AppCompatActivity that sets up AutoLayoutConifg; layouts are not swapped.
package com.zhy.autolayout;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zhy.autolayout.config.AutoLayoutConifg;

public class AutoLayoutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AutoLayoutConifg.getInstance().init(this);
        super.onCreate(savedInstanceState);
    }
}
