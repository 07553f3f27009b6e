package net.teldalix.did.common.transaction;

/**
 * Codes are strings, so compare them with equals and never with ==. 955 has no counterpart in
 * TransactionInfo.TransactionStatus.
 */
public enum TransactionResponse {
    PARAMETER_MISSING("98"), // Parameters missing
    SERVICE_ERROR("99"), // SERVICE ERROR
    TRANSACTION_NOT_AVAILABLE("951"), // TRANSACTION NOT AVAILABLE
    EXPIRED_TRANSACTION("953"), // TRANSACION EXPIRED
    SUCCESS_TRANSACTION("955"), // TRANSACCION SUCCESS
    AUTH_FACTOR_NOT_ENABLED("1001"), // AUTHENTICATION FACTOR DISABLED
    CLIENT_BLOCKED_BY_ADMIN("1021"), // CLIENT BLOCKED BY ADMIN
    CLIENT_BLOCKED_BY_SYS("1022"); // CLIENT BLOCKED BY SYSTEM
    private String value;


    TransactionResponse(String val) {
        this.value = val;
    }

    public String getValue() {
        return this.value;
    }

}
