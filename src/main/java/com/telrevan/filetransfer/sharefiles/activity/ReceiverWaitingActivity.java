package com.telrevan.filetransfer.sharefiles.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Where this phone waits for a sender and receives its files.
 */
public class ReceiverWaitingActivity extends AppCompatActivity {
}
