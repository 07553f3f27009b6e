/*
 * Holds one parsed server response in public string fields: the response code, the service
 * definition, the RSA modulus and exponent, the DSA values p, q, g and y, and the message. The
 * constants give the tag names under which these values appear.
 */
package net.teldalix.did.common.registration.model;

public class ServerResponse {

	public String responseCodeType;
	public String serviceDefinition;
	public String modulus;
	public String exponent;
	public String p;
	public String q;
	public String g;
	public String y;
	public String responseMessage;

	/**
	 * Some of these tag names have no field in this class, such as organizationNameTag,
	 * authenticationFactorsTag and additionalDefinitionsTag.
	 */
	public static final String responseCodeTypeTag = "responseCodeType";
	public static final String responseCodeTypeDescriptionTag = "responseCodeTypeDescription";
	public static final String additionalDefinitionsTag = "additionalDefinitions";
	public static final String serviceDefinitionTag = "serviceDefinition";
	public static final String authenticationFactorsTag = "authenticationFactors";
	public static final String organizationNameTag = "organizationName";
	public static final String responseMessageTag = "responseMessage";
	/**
	 * RSA_PUBLIC_KEY_TAG and DSA_PUBLIC_KEY_TAG name the two key entries. The tags after each one
	 * name the parts stored in modulus and exponent, or in p, q, g and y.
	 */
	public static final String RSA_PUBLIC_KEY_TAG = "rsaPublicKeyEntity";
	public static final String MODULUS_TAG = "modulus";
	public static final String EXPONENT_TAG = "exponent";
	public static final String DSA_PUBLIC_KEY_TAG = "dsaPublicKeyEntity";
	public static final String P_TAG = "p";
	public static final String Q_TAG = "q";
	public static final String G_TAG = "g";
	public static final String Y_TAG = "y";
	
}
