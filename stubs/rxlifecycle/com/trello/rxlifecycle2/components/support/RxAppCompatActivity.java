// Stand-in for RxLifecycle 2's com.trello.rxlifecycle2.components.support.RxAppCompatActivity: the
// served one extends the old support library's AppCompatActivity. The code uses it only as the
// superclass of its activities and never asks it for lifecycle events, so this is a plain
// androidx AppCompatActivity.
package com.trello.rxlifecycle2.components.support;

import androidx.appcompat.app.AppCompatActivity;

public class RxAppCompatActivity extends AppCompatActivity {
}
