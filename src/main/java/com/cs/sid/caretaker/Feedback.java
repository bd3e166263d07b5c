package com.cs.sid.caretaker;

import android.support.v7.app.AppCompatActivity;

/** Opened from Homepage; shows its title. */
public class Feedback extends AppCompatActivity {
}
