/* Stand-in for Google Play services' CommonStatusCodes (play-services-basement): the one constant the project reads. */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
}
