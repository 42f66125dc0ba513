/*
 * Abstract activity base that makes each subclass supply logout, showing and dismissing a progress
 * dialog, and the connection, server and default error alerts.
 */
package com.gt.service.utility;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ActivityControlCallBack extends AppCompatActivity {

    public abstract void doLogout();
    public abstract void showProggresDialog();
    public abstract void dismissProggresDialog();
    public abstract void giveConnectionAlert();
    public abstract void serverErrorAlert();
    public abstract void defaultErrorAlert();
}
