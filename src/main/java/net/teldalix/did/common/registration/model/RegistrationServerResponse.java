/*
 * Names registration server outcomes and ties each one to a fixed string code. For example,
 * REACHED_MAX_DEVICES carries "956" and BAD_TOKEN_ACTIVATION_CODE carries "0".
 */
package net.teldalix.did.common.registration.model;

public enum RegistrationServerResponse {

	PARAMETER_MISSING("98"),
	SERVICE_ERROR("99"),
	ACTIVATION_CODE_PENDING("936"),
	ACTIVATION_CODE_ALREADY_USED("945"),
	ACTIVATION_CODE_EXPIRED("946"),
	ACTIVATION_CODE_NOT_FOUND("947"),
	DEVICE_ALREADY_REGISTERED("948"),
	SUCCESS_PUSH_DEVICE_REGISTER("950"),
	REACHED_MAX_DEVICES("956"),
	SUCCESS_DUAL_DEVICE_REGISTER("960"),
	BAD_TOKEN_ACTIVATION_CODE("0"),
	TOKEN_HAS_RETRIEVED_SUCESSFULY("825"),
	TOKEN_URL_CODE_NOT_FOUND("930"),
	TOKEN_NOT_FOUND("822"),
	ACTIVATION_NOT_FOUND("962"),
	SUCCESS_OPERATION("1020")

	;

	private String value;
	
	RegistrationServerResponse(String value){
		this.value = value;
	}
	/**
	 * Returns the code set by the constructor. No lookup from a code string back to a constant is
	 * defined here.
	 */
	public String getValue() {
		return value;
	}
	
	
}
