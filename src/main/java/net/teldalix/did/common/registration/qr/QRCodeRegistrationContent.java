/*
 * Holds a scanned registration's URL and agreement flag, plus two tag names.
 */
package net.teldalix.did.common.registration.qr;

public class QRCodeRegistrationContent{
	
	public static final String u_tag = "u";
	public static final String l_tag = "l";

	public int hasAgreement;
	public String url;
}
