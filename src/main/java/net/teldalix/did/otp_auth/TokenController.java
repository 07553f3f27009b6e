package net.teldalix.did.otp_auth;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import net.teldalix.did.application.EncryptHelper;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.otp_auth.totp.TOTPController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This controller provides methods to register and manage seeds account and
 * generate an OTP calling {@link TOTPController}.
 * <p>
 * This also updates tokens as need and display {@link TokenActivity}.
 */
public class TokenController {

    private Context myContext;

    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;

    /**
     * Single shared instance. It is created on first use and kept for the life of the process.
     */
    private static TokenController INSTANCE;

    /**
     * Class to check otp time.
     */
    private TOTPController otpController;

    /**
     * Class that encrypt auth data.
     */
    private EncryptHelper encryptServices;

    /**
     * Return a instance of TokenController singleton.
     *
     * @param myContext a {@link Context} of current activity.
     * @return return a instance of {@link TokenController}.
     */
    public static TokenController getInstance(final Context myContext) {
        // Only the first call's context is used, and only its application context is kept.
        // Contexts passed on later calls are ignored.
        createInstance(myContext);

        return INSTANCE;
    }

    /**
     * Creates a new instance of {@link TokenController}.
     *
     * @param myContext a {@link Context} of current activity.
     */
    private static void createInstance(final Context myContext) {
        if (INSTANCE == null) {
            // Locks on OTPAuthenticationAPI.class, not on this class. Any other code that locks
            // that class contends for the same lock.
            synchronized (OTPAuthenticationAPI.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TokenController(myContext);
                }
            }
        }
    }

    /**
     * Constructor of {@link TokenController} class, that starts the encryption
     * helper and the {@link TOTPController}.
     *
     * @param context
     */
    private TokenController(final Context context) {
        // The singleton keeps the application context, not the activity that asked first.
        this.myContext = context.getApplicationContext();
        this.encryptServices = new EncryptHelper(this.myContext);
        // Same "preferences" file used by OTPAuthenticationAPI and the view properties classes.
        this.prefs = this.myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
        this.otpController = new TOTPController();
    }

    /**
     * Parses the file content from a file to get activation code.
     *
     * @param pathFile with encrypted token.
     * @return token value.
     */
    public String getActivateCodeByFile(String pathFile) {
        // Returns the raw file text with no decryption. Returns null if the file cannot be read.
        return getFileContent(pathFile);
    }

    /**
     * Reads the file content from a file content.
     *
     * @param fileName with encrypted token.
     * @return file text.
     */
    private String getFileContent(String fileName) {
        File file = new File(fileName);
        StringBuilder text = new StringBuilder();
        String contentEncrypt = null;
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {

            String line;

            // Every line, including the last, gets a trailing newline, so lines "a" and "b" come
            // back as "a\nb\n".
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }

            contentEncrypt = new String(text);
        } catch (IOException e) {
        }
        // Null when opening or reading failed. Otherwise the text, possibly empty.
        return contentEncrypt;
    }

    // Legacy functions

    /**
     * Add encryption to existing legacy seeds and create accounts for the
     * legacy seeds that were already encrypted.
     */
    public void protectLegacySeeds() {
        // Legacy activations are kept as one string, with entries separated by '|'.
        String json = prefs.getString(OTPAuthPreferences.LEGACY_TOKEN_ACTIVATION_SP, null);
        String aesJson = null;
        if (json != null) {
            String[] encryptedActivations =
                    json.split("\\|");
            for (String encTokenAccount : encryptedActivations) {
                // A null result is taken to mean the entry is not yet encrypted. Such an entry is
                // encrypted and written back in the same position.
                String dataSeed = encryptServices.decryptAESData(encTokenAccount);
                String aesActivateCode = encTokenAccount;

                // encrypt
                if (dataSeed == null) {
                    Log.i("OTP_AUTH_API", "Protecting legacy seed");
                    aesActivateCode = encryptServices.encryptAESData(encTokenAccount);
                }

                // Rebuilds the '|' list in the original order, so "A|B" becomes "A'|B" when only A
                // needed encrypting.
                if (aesJson != null) {
                    aesJson = String.format("%s|%s", aesJson, aesActivateCode);
                } else {
                    aesJson = aesActivateCode;
                }

                // create account
                if (dataSeed != null) {
                    Token token = jsonToToken(dataSeed);
                    // Skips clients that already have an account, so repeated calls do not add
                    // duplicates.
                    if (token != null && !AccountController.getInstance(this.myContext).existAccount(token.clientName)) {
                        Account account = new Account();
                        account.organizationName =
                                token.clientName;

                        long timeStamp =
                                new Date().getTime();

                        account.registrationDate =
                                timeStamp + 1;

                        account.registrationMethod =
                                0;

                        AccountController.getInstance(this.myContext).addNewAccount(account);
                    }
                }
            }

            // The whole list is rewritten even when no entry changed.
            editor.putString(OTPAuthPreferences.LEGACY_TOKEN_ACTIVATION_SP, aesJson);
            editor.commit();
        }
    }

    /**
     * Get a activation (token account) for a given account.
     *
     * @param account to search a valid activation code.
     * @return a valid activation from {@link Token} class.
     */
    public Token getTokenByAccount(Account account) {
        Token token = null;
        // Key format is "<organizationName>-<registrationDate>-token_account", for example
        // "Bank-1500-token_account". It must match the key built when the token was registered.
        String keyToken = String.format("%s-%s-%s", account.organizationName, account.registrationDate, OTPAuthPreferences.TOKEN_ACCOUNT_SP);

        String aesActivationToken =
                prefs.getString(keyToken, null);

        // String.format never returns null, so only the stored value decides whether a token is
        // found.
        if (keyToken != null && aesActivationToken != null) {
            String dataSeed = encryptServices.decryptAESData(aesActivationToken);
            // jsonToToken never returns null. A found entry always yields a Token, possibly with
            // empty fields.
            token = jsonToToken(dataSeed);
        }

        return token;
    }

    /**
     * Get a TOTP Value for a given account.
     *
     * @param account to search a valid activation code.
     * @return a otp value.
     */
    public String getTokenValueByAccount(Account account) {
        String otpValue = "";
        String keyToken = String.format("%s-%s-%s", account.organizationName, account.registrationDate, OTPAuthPreferences.TOKEN_ACCOUNT_SP);

        String aesActivationToken =
                prefs.getString(keyToken, null);

        if (keyToken != null && aesActivationToken != null) {
            String dataSeed = encryptServices.decryptAESData(aesActivationToken);
            Token token = jsonToToken(dataSeed);
            // The stored step is in seconds and TOTPController receives milliseconds, so 30
            // becomes 30000.
            otpValue = otpController.configureTOPT(token.seed, (token.timeStepSize * 1000), token.size);
        }

        return otpValue;
    }

    /**
     * Enumerates the legacy activations and returns the first one whose client
     * matches the organization of the given account.
     *
     * @return the matching token, or null.
     */
    public Token getLegacyTokenByAccount(Account account) {
        ArrayList<String> activations = readLegacyTokenActivations();

        if (activations != null) {
            for (String dataSeed : activations) {
                final Token tokenActivation = jsonToToken(dataSeed);

                // A null account never matches. The first activation whose clientName equals the
                // account's organizationName wins.
                if (tokenActivation != null && (account != null && account.organizationName.equals(tokenActivation.clientName))) {
                    return tokenActivation;
                }
            }
        }

        return null;
    }

    /**
     * Gets the list of decrypted legacy activations.
     *
     * @return a list containing raw activation as JSON string.
     */
    private ArrayList<String> readLegacyTokenActivations() {
        final ArrayList<String> activation = new ArrayList<>();
        final String json = prefs.getString(OTPAuthPreferences.LEGACY_TOKEN_ACTIVATION_SP, null);

        if (json != null) {
            final String[] encryptedActivations = json.split("\\|");

            for (final String encTokenAccount : encryptedActivations) {
                String dataSeed = encryptServices.decryptAESData(encTokenAccount);

                // Entries that fail to decrypt are still added as null, so the list keeps one
                // element per stored entry.
                activation.add(dataSeed);
            }
        }

        return activation;
    }

    /**
     * Transforms a string in a arguments to a token object.
     *
     * @param tokenSeed a given string of arguments as {@link String}.
     * @return the set of tokens as an {@link Token}.
     */
    public Token jsonToToken(String tokenSeed) {
        // Always returns a Token. On a JSONException, fields parsed before the failure keep their
        // values and the rest stay null or 0.
        Token token = new Token();

        try {
            JSONObject jsTokenSeed = new JSONObject(tokenSeed);
            token.authenticationType = jsTokenSeed.getString("authenticationType");

            token.clientName = jsTokenSeed.getString("clientName");

            token.seed = jsTokenSeed.getString("seed");

            token.serial = jsTokenSeed.getString("serial");

            token.size = jsTokenSeed.getInt("size");

            token.timeStepSize = jsTokenSeed.getInt("timeStepSize");

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return token;
    }

    /**
     * Transforms a token object in a Json object.
     *
     * @param tokenSeed a given object to convert a Json.
     * @return the set of tokens as a {@link String}.
     */
    public String tokenToJSON(Token tokenSeed) {
        // Null when serialization fails.
        String jsonTokenSeed = null;

        try {
            JSONObject jsTokenSeed = new JSONObject();
            jsTokenSeed.put("authenticationType", tokenSeed.authenticationType);
            jsTokenSeed.put("clientName", tokenSeed.clientName);
            jsTokenSeed.put("seed", tokenSeed.seed);
            jsTokenSeed.put("serial", tokenSeed.serial);
            jsTokenSeed.put("size", tokenSeed.size);
            jsTokenSeed.put("timeStepSize", tokenSeed.timeStepSize);

            jsonTokenSeed = jsTokenSeed.toString();
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        return jsonTokenSeed;
    }

    public void saveCurrentToken(Account account) {
        Token token = getTokenByAccount(account);
        // Without a stored token the key is removed, so no earlier token is shown for this account.
        String jsonToken = token != null ? tokenToJSON(token) : null;

        // Stores the token JSON under the same key name that TokenActivity reads from its intent
        // extras. These are separate stores holding different data.
        this.editor.putString(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, jsonToken);
        this.editor.commit();
    }

    /**
     * Register a token from an encrypted activation code.
     *
     * @param registrationDate a timestamp for account registration date.
     * @param activationCodeBase a given string of arguments as {@link String}.
     * @return the set of tokens as an {@link Token}.
     */
    public Token registerTokenBySeed(long registrationDate, String activationCodeBase) {

        Token token = null;
        if (activationCodeBase != null) {
            try {
                // The activation code is decrypted with the shared KEY. It is then stored
                // re-encrypted by the helper's own single-argument encryption.
                String dataSeed = encryptServices.decryptAESData(activationCodeBase, OTPAuthPreferences.KEY);

                // Proceeds only when the decrypted text contains the "seed" tag. Otherwise null is
                // returned and nothing is stored.
                if (dataSeed != null && dataSeed.contains(Token.seedTag)) {
                    token = jsonToToken(dataSeed);

                    // The key uses the token's clientName and the given date. The account must
                    // have organizationName equal to clientName and the same registrationDate, or
                    // getTokenByAccount will not find this entry.
                    String keyToken = String.format("%s-%s-%s", token.clientName, registrationDate, OTPAuthPreferences.TOKEN_ACCOUNT_SP);
                    String jsonToken = tokenToJSON(token);
                    String aesActivationToken =
                            encryptServices.encryptAESData(jsonToken);

                    this.editor.putString(keyToken, aesActivationToken);
                    this.editor.commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return token;
    }

    /**
     * Register a token by account.
     *
     * @param account {@link Account} for registration.
     * @param tokenTX {@link Token} need to save.
     * @return the set of tokens as an {@link Token}.
     */
    public Token registerToken(Account account, Token tokenTX) {
        if (tokenTX != null) {
            try {
                String keyToken = String.format("%s-%s-%s", account.organizationName, account.registrationDate, OTPAuthPreferences.TOKEN_ACCOUNT_SP);
                String jsonToken = tokenToJSON(tokenTX);
                String aesActivationToken = encryptServices.encryptAESData(jsonToken);

                this.editor.putString(keyToken, aesActivationToken);
                this.editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Returns the argument unchanged whether or not storing succeeded.
        return tokenTX;
    }

    /**
     * Open a dialog that contains a TokenView.
     */
    public void displayTokenDialog(Account account) {
        String jsonAccount = AccountController.getInstance(this.myContext).accountToJson(account);
        Intent tokenActivityDialog = new Intent();
        tokenActivityDialog.putExtra(OTPAuthPreferences.CURRENT_ACCOUNT_TOKEN, jsonAccount);
        // The kept context may not be an Activity. Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from a non-Activity context.
        tokenActivityDialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tokenActivityDialog.setClass(this.myContext, TokenActivity.class);
        this.myContext.startActivity(tokenActivityDialog);
    }

}
