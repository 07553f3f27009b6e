package com.zaldedor.sdk.ui;

/**
 * Single callback, onFinish, taking no arguments and returning nothing.
 */
public  interface UserControlPreviewListener {

    /*
    *
    * Finish the user control activity */

    void onFinish();

}
