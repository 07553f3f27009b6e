/*
 * Holds one transaction's data as public fields and defines two integer-coded enums for its status
 * and type. Callers turn a raw code into a constant with getDIDStatus or getTransactionType and
 * read it back with getValue. Each lookup scans all constants and falls back to a default when no
 * code matches.
 */
package net.teldalix.did.common.transaction;

import net.teldalix.did.common.account.Account;

public class TransactionInfo {

    /**
     * This is a boxed Long, so it stays null until set, whereas the primitive timeStamp below
     * reads 0 until assigned.
     */
    public Long registrationDate;
    public String message;
    public TransactionType type;
    public String transactionID;
    public String organizationName;
    public TransactionStatus status;
    public String urlToResponse;
    public String subject;
    public String transactionOfflineCode;
    public Account account;
    public long timeStamp;

    /**
     * Every constant carries a distinct code, so a lookup finds at most one match; the declaration
     * order does not follow code order.
     */
    public enum TransactionStatus {

        NOT_SEND(0),
        PUSH_AUTHENTICATION_CONFIRMED(1),
        PUSH_AUTHENTICATION_DECLINED(2),
        PUSH_ALERT_SEEN(3),
        PUSH_ALERT_RECEIVE(4),
        // BIOMETRIC RESPONSES
        BIOMETRIC_AUTHENTICATION_SUCCESS(1020),
        BIOMETRIC_AUTHENTICATION_FAILED(1010),
        CLIENT_BLOCKED_BY_ADMIN(1021),
        CLIENT_BLOCKED_BY_SYS(1022),
        BIOMETRIC_AUTHENTICATION_PROCESS_EXPIRED(1012),
        BIOMETRIC_AUTHENTICATION_NOT_AVAILABLE(1002),

        // SERVER RESPONSES
        PUSH_AUTHENTICATION_TRANSACTION_EXPIRED(953),
        AUTHENTICATION_FACTOR_DISABLED( 1001),
        TRANSACTION_NOT_AVAILABLE(951),
        PARAMETER_MISSING(98),
        SERVICE_ERROR(99),
        IDENTIFIER_NOT_EXIST(1011),

        //VOICE RESPONSES
        VOICE_INVALID_UTTERANCES(1040),
        VOICE_BAD_FORMAT(1041),
        VOICE_VALIDATION_UNDEFINED(1043);

        private int value;

        TransactionStatus(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the status with the given value, or NOT_SEND if none matches.
         */
        public static TransactionStatus getDIDStatus(int val) {
            // This is the fallback: an unmatched code such as 955 comes back as NOT_SEND, the same
            // constant a real 0 yields, so callers cannot tell the two apart.
            TransactionStatus status = TransactionStatus.NOT_SEND;
            for (TransactionStatus entity : TransactionStatus.values()) {
                if (entity.getValue() == val) {
                    status = entity;
                    break;
                }
            }
            return status;
        }

    }

    public enum TransactionType {

        ALL(0),
        PUSH_AUTHENTICATION(1),
        PUSH_ALERT(2),
        VOICE_AUTHENTICATION(3),
        FACE_AUTENTICATION(4),
        FACE_LIVENESS_AUTENTICATION(5);
        private int value;

        TransactionType(int val) {
            this.value = val;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns the type with the given value, or ALL if none matches.
         */
        public static TransactionType getTransactionType(int val) {
            // This uses the same fallback scheme: getTransactionType(3) returns
            // VOICE_AUTHENTICATION, while getTransactionType(7) matches nothing and returns ALL.
            TransactionType type = TransactionType.ALL;
            for (TransactionType entity : TransactionType.values()) {
                if (entity.getValue() == val) {
                    type = entity;
                    break;
                }
            }
            return type;
        }

    }

}
