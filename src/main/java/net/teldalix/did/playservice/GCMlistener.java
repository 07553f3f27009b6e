/*
 * Callback that GCMController calls after starting the registration service.
 */
package net.teldalix.did.playservice;

public interface GCMlistener
{
    void onFinsihLoadGCM();
}
