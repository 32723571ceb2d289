package com.ralbelix.apkextractor;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the folder picker; resetOnResume asks the screen to reset its state on the next resume.
 */
public class BaseActivity extends AppCompatActivity {
    protected boolean resetOnResume;
}
