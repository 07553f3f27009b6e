package net.teldalix.did.qr_auth.listener;

import net.teldalix.did.common.transaction.TransactionInfo;

/**
 * Receives a scanned and verified QR code transaction when the SDK's default dialog is off.
 */
public interface QRCodeScanTransactionListener {
    void onScanQRCodeTransaction(TransactionInfo transactionInfo);
}
