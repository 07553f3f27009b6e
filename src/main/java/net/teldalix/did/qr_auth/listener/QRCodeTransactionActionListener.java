package net.teldalix.did.qr_auth.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Takes over the user's confirm or decline of a QR code transaction; without one, the SDK answers the server itself.
 */
public interface QRCodeTransactionActionListener {
    void onConfirmQRCodeTransaction(TransactionInfo transactionInfo);
    void onDeclineQRCodeTransaction(TransactionInfo transactionInfo);
}
