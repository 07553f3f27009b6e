package net.teldalix.did.push_auth.alert.model;

/**
 * The states of a push alert; each constant's name is the status sent to the server.
 */
public enum PushAlertStatus {
	ARRIVED,
	SEEN,
	APPROVED
}
