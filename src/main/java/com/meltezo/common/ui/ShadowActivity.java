/*
 * Empty AppCompatActivity with no behavior of its own.
 */
package com.meltezo.common.ui;

import androidx.appcompat.app.AppCompatActivity;

public class ShadowActivity extends AppCompatActivity {
}
