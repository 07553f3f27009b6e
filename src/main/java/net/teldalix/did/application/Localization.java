/*
 * Holds user-facing texts as public String fields that start with English wording; the constructor
 * overwrites them with Spanish wording when the device language is Spanish. Screens build an
 * instance from a Context and then read the fields directly, so the language is fixed when the
 * object is made. serverAnswer returns one of these same fields for a TransactionStatus, so its
 * result follows whichever language the constructor chose. Several texts contain %s placeholders
 * for a format call, and each Spanish text keeps the same number and order of them.
 */
package net.teldalix.did.application;

import android.content.Context;

import net.teldalix.did.common.transaction.TransactionInfo.TransactionStatus;

/**
 * The fields are public and not final, so any code holding an instance can change its texts. A new
 * instance reads the locale again, while an instance that is kept shows the language that was
 * current when it was built.
 */
public class Localization {
	
	/**
	 * These English values are field initializers, which Java runs before the constructor body.
	 * That order lets the Spanish branch overwrite them, and it leaves English for every language
	 * other than Spanish.
	 */
	public String alreadyRegistered							=	"Device already registered";
	public String registrationTitle							=	"Device registration";
	public String registrationMessage						=	"Input the registration code";
	public String registrationAcceptButton					=	"Accept";
	public String registrationCancelButton					=	"Cancel";
	public String registrationEmptyCodeMessage				=	"The code can't be empty";
	public String succesDeviceRegister 						=   "Device was registered successfully";
	public String parameterMissing							=	"Parameter missing"; 
	public String codeNotFound 								=   "Activation code not found";
	public String codeNotValid 								=   "Invalid activation code";
	public String codeExpired 								=   "Activation code expired";
	public String codeUsed 									=   "Activation code already used";
	public String reachedMaxDevice 							=   "Reached maximum devices registration";
	public String serviceError 								=   "Service error";
	/**
	 * The single %s takes the account name: String.format(accountAlreadyExistOnDevice, "acct01")
	 * gives "The account acct01 is already registered on the device." The Spanish text also has
	 * exactly one %s, so the same call works in both languages.
	 */
	public String accountAlreadyExistOnDevice 				=   "The account %s is already registered on the device.";
	public String tokenSuccessCreation 						=   "Token created successfully";
	public String tokenBadActivation 						=   "Invalid token activation";
	public String tokenAlreadyExist 						=   "Token already exists";
	public String confirmButton 							=	"Confirm";
	public String declineButton 							=	"Decline";
	public String corruptedTransaction 						=   "The transaction has been corrupted";
	public String unabledTransaction 						=   "The transaction cannot be read";
	public String emptyTransactionID 						=   "Transaction ID invalid";
	public String GCMnoFoundID 								=   "Could not connect to Google Play Service, check your network connection and try again";
	public String authorizedTransaction 					=	"Authorized transaction";
	public String declinedTransaction						=	"Declined transaction";
	public String transactionNotAvailabe 					=	"Transaction not available";
	public String transactionNotFound 						=	"Transaction not found";
	public String transactyionAlreadyConcluded 				=	"Transaction already concluded";
	public String transactionExpired						=	"Expired transaction";
	public String transactionNotAutorized 					=	"Transaction not authorized";
	/**
	 * The English loading title ends with a space and the Spanish one does not, so a layout that
	 * appends text directly after it spaces differently per language.
	 */
	public String loadingTitle								=	"Loading... ";
	public String loadingTransactionMessage					=	"Please wait, loading transaction";
	public String loadingAgreementMessage					=	"Please wait, loading agreement";
	public String urlRegistration 							=	"URL code";
	public String qrRegistration 							=	"QR code";
	public String authFactorNotEnabled 						=	"Authentication Factor not enabled.";
	/**
	 * serverAnswer returns these two texts for CLIENT_BLOCKED_BY_ADMIN and CLIENT_BLOCKED_BY_SYS.
	 * The push inbox has its own locked-client pair further down, stored in separate fields with
	 * different wording.
	 */
	public String clientBlockedByAdmin                      =   "Client blocked by an Administrator.";
	public String clientBlockedBySys                        =   "Client blocked by the System.";
	public String okButton									=	"Ok";
	public String retry										=	"Retry";
	public String cancel									=	"Cancel";
	/**
	 * The Cancel text here matches registrationCancelButton but is a separate field, so rewording
	 * one leaves the other unchanged.
	 */
	public String close										=	"Close";
	
	// Voice
	public String voiceEnrollmentTitle						=	"Voice Registration";
	/**
	 * The %s takes the maximum recording time in seconds: formatting with 10 ends the text with
	 * "Maximum recording time 10 seconds". The Spanish enrollment and authentication messages each
	 * keep one %s as well.
	 */
	public String voiceEnrollmentMessage					=	"Please record your voice three times to enroll your voice, Maximum recording time %s seconds";
	public String startRecordButton							=	"Record";
	public String stopRecordButton							=	"Stop";
	public String voiceAuthenticationTitle					=	"Voice Authentication";
	public String voiceAuthenticationMessage				=	"Please record your voice to continue with the transaction, Maximum recording time %s seconds";
	/**
	 * These voice fields begin with a capital letter, unlike their neighbours, but they are still
	 * ordinary instance fields. They must be referenced with this exact spelling, including
	 * ValidationProcessExpired, which serverAnswer returns.
	 */
	public String VoiceRegistered							=   "Voice registered successfully";
	public String VoiceAlreadyRegistered 					=	"A voice has already been registered for the account";
	public String VoiceAuthenticated 				    	=   "Voice authenticated successfully";
	public String VoiceAuthenticatedFailed 					=   "Voice authentication failed";
	public String VoiceQualityFailed 						=   "The recorded voice does not have enough quality to be validated";
	/**
	 * Enrollment and authentication have separate unknown-account texts: one covers enrolling
	 * against an account the server lacks, the other covers authenticating an account with no
	 * stored voice. The face pair further down follows the same split.
	 */
	public String IdentifierNotExistReg 					=   "The account that is making the voice record does not exist on the server";
	public String IdentifierNotExistAuth 					=   "The account that is making voice authentication does not have a voice recorded on the server";
	public String ValidationProcessExpired 					=   "Validation Process Expired";
	public String VoiceValidFailed 							=   "Unable to validate the authenticity of the voice recorded";
	
	

	//Face
	public String faceAuthenticationTitle		= "Face Authentication";
	public String faceregisteredTitle			= "Face Registration";
	public String faceAlreadyRegistered         = "A face has already been registered for the account";
	public String faceRegistered                = "face registered successfully";
	public String faceQualityFailed             = "The image face does not have enough quality to be validated";
	public String faceAuthenticated				= "face authenticated successfully";
	public String faceAuthenticatedFailed		= "face authenticated failed";
	public String IdentifierNotExistRegFace     = "The account that is making the face record does not exist on the server";
	public String IdentifierNotExistAuthFace 	= "The account that is making face authentication does not have a face recorded on the server";
	public String faceTimeOutError              = "By camara inactivity the process was cancelled";
	public String faceCameraPermissionError        = "This application requires access to the device camera/microphone. Change the settings of your device.";
	public String faceSettingsPermissionError        = "This application requires access to system settings. Please change your device's settings.";
	/**
	 * The four liveness texts share one opening sentence, and the last three add a cause:
	 * lighting, reflections on glasses, or device performance. The Spanish branch keeps the same
	 * four-way split and joins the cause with a semicolon.
	 */
	public String faceLivenessUnsuccess                = "User liveness could not be verified.";
	public String faceLivenessUnsuccessLight           = "User liveness could not be verified.  Insufficient lighting conditions";
	public String faceLivenessUnsuccessGlasses           = "User liveness could not be verified. Reflections on user glasses detected.";
	public String faceLivenessUnsuccessLowPerformance           = "User liveness could not be verified. Low device performance.";

	//Push
	public String pushSecurityTitle							=	"Pending transaction";
	public String pushSecurityMessage						=	"Open the notification to continue";

	//Fingerprint
	
	public String fingerprintTitle							=	"Identity verification";
	/**
	 * The fingerprint texts come as a title and message followed by state lines for success, no
	 * match, no touch and lockout. The last two fields are button labels for opening settings and
	 * for switching to a password.
	 */
	public String fingerprintMessage						=	"Confirm fingerprint to continue";
	public String fingerprintState							=	"Touch the sensor";
	public String fingerprintStateSuccess					=	"Fingerprint recognized";
	public String fingerprintStateNotReconized 				= 	"Fingerprint not recognized. Please try again";
	public String fingerprintStateNotDetected 				= 	"Fingerprint not detected. Please try again";
	public String fingerprintStateLockout 					= 	"Too many attepts. Try again later";
	public String fingerprintRegistryMessage 				= 	"No fingerprints found, please register one";
	public String fingerprintRegistryBtn 					= 	"Settings";
	public String fingerprintPasscodeBtn 					= 	"Use the password";
	
	//push inbox 
	
	public String pushInboxTitle = "Push inbox";
	public String pushInboxMessageProgress = "Loading push messages ...";
	public String pushInboxCheckAll = "All";
	public String pushInboxSortBy = "Sort by";
	public String pushInboxDeleteSelectedMessage = "Are you sure you wish to delete the selected message? ";
	public String pushInboxDeleteSeletedMessages = "Are you sure you wish to delete the selected messages? ";
	public String pushInboxTypeAll = "All";
	public String pushInboxTypePushAuth = "Push authentication";
	public String pushInboxTypePushAlert = "Push alert";
	public String pushInboxTypeVoiceAuth = "Voice authentication";
	public String pushInboxTypeFaceAuth = "Face authentication";
    public String pushInboxTypeFaceAuthLiveness = "Face liveness authentication";
	/**
	 * The two %s values are the total item count and then the count not yet sent:
	 * String.format(pushInboxTotalRows, 12, 3) gives "Items: 12 Not send: 3 ". The Spanish text
	 * keeps this order, so callers must pass the arguments in the same order.
	 */
	public String pushInboxTotalRows = "Items: %s Not send: %s ";
	public String pushInboxStateNotSend = "Answer not sent";
	public String pushInboxStateConfirm = "Confirmed";
	public String pushInboxStateDeclined = "Declined";
	public String pushInboxStateSeend = "Seen";
	public String pushInboxStateReceived = "Received";
    public String pushInboxStateBioSuccess = "Successful authentication";
    public String pushInboxStateBioFailed = "Failed authentication";
    public String pushInboxStateLockedByAdmin = "Client locked by administrator";
    public String pushInboxStateLockedBySystem = "Client locked by system";
    /**
     * pushInboxStateBioExpired and pushInboxStatePushExpire hold identical text, as do
     * pushInboxStateBioNotAvailabe and pushInboxStateTransactionNotAvailable. Keeping them as
     * distinct fields gives each status its own field while the words shown stay the same.
     */
    public String pushInboxStateBioExpired = "Authentication process expired";
    public String pushInboxStateBioNotAvailabe  = "Authentication not available";
    public String pushInboxStatePushExpire = "Authentication process expired";
    public String pushInboxStateFactorDisbale="Authentication factor disabled";
    public String pushInboxStateTransactionNotAvailable="Authentication not available";
    public String pushInboxStateParameterMissing="Parameter missing";
    public String pushInboxStateServiceError="Service error";
    public String pushInboxStateIdentifierNotExist="Identifier does not exist";
    public String pushInboxStateVoiceInvalidUtterances="Invalid number of utterances";
    public String pushInboxStateVoiceBadFormat="Wrong format audio";
    public String pushInboxStateVoiceValidationUndefined ="Voice authentication error";



    /**
     * The constructor needs a non-null Context and reads only the language of its resources'
     * configuration locale. A device set to es_MX or es_ES reports "es" and takes the Spanish
     * branch, while en_GB reports "en" and keeps English. No other language has a branch.
     */
    public  Localization(Context myContext) {
        // getLanguage returns only the language code without the country, so every Spanish
        // regional variant matches. The comparison ignores case, so "ES" would match too.
        if(myContext.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("es")){
             // Each assignment below replaces the English initializer of the same field; a field
             // that this branch does not assign keeps its English text even on a Spanish device.
             alreadyRegistered			=	"El Dispositivo ya esta registrado";
            registrationTitle			=	"Registro del dispositivo";
            registrationMessage			=	"Ingrese el c\u00f3digo de registro";
            registrationAcceptButton 	=	"Aceptar";
            registrationCancelButton 	=	"Cancelar";
            registrationEmptyCodeMessage=	"El c\u00f3digo no puede ser vac\u00edo";
            succesDeviceRegister		= 	"Dispositivo se registro satisfactoriamente";
            parameterMissing			=	"Datos incompletos";
            codeNotFound 				=   "C\u00f3digo de activaci\u00f3n no encontrado";
            codeNotValid				=   "C\u00f3digo de activaci\u00f3n inv\u00e1lido";
            codeExpired 				=   "C\u00f3digo de activaci\u00f3n expirado";
            codeUsed 					=   "C\u00f3digo de activaci\u00f3n ya usado";
            reachedMaxDevice			=   "M\u00e1ximo n\u00famero de dispositivos registrados alcanzados";
            serviceError 				=   "Error del servicio";
            // The Spanish account text keeps exactly one %s, so the same format call fills it with
            // the account name.
            accountAlreadyExistOnDevice	=   "La cuenta %s ya esta registrada en el dispositivo";
            tokenSuccessCreation 		=   "Token creado exitosamente";
            tokenBadActivation 			=   "Activaci\u00f3n de token in\u00e1lida";
            tokenAlreadyExist 			=   "Token ya registrado";
            confirmButton 				=	"Confirmar";
            declineButton 				=	"Rechazar";
            corruptedTransaction 		=   "Transacci\u00f3n corrupta";
            unabledTransaction 			=   "Transacci\u00f3n no puede ser leida";
            emptyTransactionID 			=   "Idenfiticador de transacci\u00f3n inv\u00e1lido";
            GCMnoFoundID 				=   "No se pudo conectar a Google Play Service, verifique su conexi\u00f3n de red e intente de nuevo";
            authorizedTransaction 		=	"Transacci\u00f3n autorizada";
            declinedTransaction			=	"Transacci\u00f3n declinada";
            transactionNotAvailabe		=	"Transacci\u00f3n no disponible";
            transactionNotFound 		=	"Transacci\u00f3n no encontrada";
            transactyionAlreadyConcluded=	"Transacci\u00f3n concluida";
            transactionExpired			=	"Transacci\u00f3n expirada";
            transactionNotAutorized 	=	"Transacci\u00f3n no autorizada";
            authFactorNotEnabled		=	"Factor de Autenticaci\u00f3n no habilitado.";
            clientBlockedByAdmin        =   "Cliente bloqueado por un administrador";
            clientBlockedBySys          =   "Cliente bloquado por el sistema";
            loadingTitle				=	"Cargando...";
            loadingTransactionMessage	=	"Espere por favor, cargando transacci\u00f3n";
            loadingAgreementMessage		=	"Espere por favor, cargando el acuerdo";
            urlRegistration 			=	"C\u00f3digo URL";
            qrRegistration 				=	"C\u00f3digo QR";
            okButton					=	"Aceptar";
            retry						=	"Reintentar";
            cancel						=	"Cancelar";
            close						=	"Cerrar";

            // Voice
            voiceEnrollmentTitle		=	"Registro de Voz";
            // Like the English text, the Spanish enrollment message and the authentication message
            // below each contain one %s for the recording time in seconds.
            voiceEnrollmentMessage		=	"Por favor grabe su voz tres veces para registrar su voz, tiempo maximo de grabacion %s segundos.";
            startRecordButton			=	"Grabar";
            stopRecordButton			=	"Detener";
            voiceAuthenticationTitle	=	"Autenticaci\u00f3n de Voz";
            voiceAuthenticationMessage	=	"Por favor grabe su voz para validaci\u00f3n, tiempo maximo de grabacion %s segundos.";
            VoiceRegistered 			=   "Voz registrada exitosamente";
            VoiceAlreadyRegistered 		=	"Una voz ya ha sido registrada para la cuenta";
            VoiceAuthenticated 			=   "Voz autenticada exitosamente";
            VoiceAuthenticatedFailed 	=   "Autenticaci\u00f3n de voz fallida";
            VoiceQualityFailed 			=   "La voz grabada no cuenta con la calidad suficiente para ser validada";
            IdentifierNotExistReg 		=   "La cuenta a la cual esta realizando el registro de voz no existe en el servidor";
            // The two face unknown-account texts are assigned here in the voice section. Placement
            // does not matter, because each assignment targets its own field.
            IdentifierNotExistRegFace   =   "La cuenta a la cual esta realizando el registro de rostro no existe en el servidor";
            IdentifierNotExistAuth 		=   "La cuenta a la cual esta realizando la autenticaci\u00f3n de voz no tiene una voz registrada en el servidor";
            IdentifierNotExistAuthFace  =   "La cuenta a la cual esta realizando la autenticaci\u00f3n de rostro no tiene un rostro registrado en el servidor";
            ValidationProcessExpired 	=   "Proceso de validaci\u00f3n expirado";
            VoiceValidFailed 			=   "No se pudo validar la autenticidad de la voz grabada";
            // The push security title and message are also assigned here, before the face section,
            // which only affects readability.
            pushSecurityTitle			=	"Transaccion pendiente";
            pushSecurityMessage			=	"Abra la notificacion para continuar";

            // Facial
            faceAuthenticationTitle	=	"Autenticacion facial";
            faceregisteredTitle        =   "Registro facial";
            faceRegistered             = "rostro registrado exitosamente";
            faceAlreadyRegistered         =  "Un rostro ya ha sido registrado para la cuenta";
            faceQualityFailed         =   "la imagen del rostro no cuenta con la calidad suficiente para ser validada";
            faceAuthenticated 			=   "rostro autenticado exitosamente";
            faceAuthenticatedFailed 	=   "Autenticaci\u00f3n de rostro fallida";
            faceTimeOutError = "Por inactividad en la c\u00e1mara el proceso ha sido finalizado";
            faceCameraPermissionError = "Esta aplicaci\u00f3n necesita acceso a la c\u00e1mara/micr\u00f3fono del dispositivo. Modifique la configuraci\u00f3n de su dispositivo";
            faceSettingsPermissionError = "Esta aplicaci\u00f3n requiere tener acceso a la configuraci\u00f3n del sistema. Por favor, cambie la configuraci\u00f3n de su dispositivo.";
            faceLivenessUnsuccess = "Vitalidad del usuario no validada.";
            faceLivenessUnsuccessLight = "Vitalidad del usuario no validada; condiciones de iluminaci\u00f3n insuficientes.";
            faceLivenessUnsuccessGlasses = "Vitalidad del usuario no validada; se detectan reflejos en las gafas del usuario.";
            faceLivenessUnsuccessLowPerformance = "Vitalidad del usuario no validada; se detecta bajo desempe\u00f1o del dispositivo.";

            // Fingerprint
            fingerprintTitle = "Validaci\u00f3n de identidad";
            fingerprintMessage = "Confirmar huella digital para continuar";
            fingerprintState = "Toque el sensor";
            fingerprintStateSuccess = "Huella digital reconocida";
            fingerprintStateNotReconized = "Huella digital no reconocida. Intente de nuevo";
            fingerprintStateNotDetected = "Huella digital no detectada. Intente de nuevo";
            fingerprintStateLockout = "Demasiados intentos. Int\u00e9ntelo m\u00e1s tarde";
            fingerprintRegistryMessage = "No hay huellas digitales registradas, por favor registre una";
            fingerprintRegistryBtn = "Configuraci\u00f3n";
            fingerprintPasscodeBtn = "Utilice contrase\u00f1a";

			//push inbox
			pushInboxTitle = "Buz\u00f3n de Push";
			pushInboxMessageProgress = "Cargando los mensajes Push";
			pushInboxCheckAll = "Todos";
			pushInboxSortBy = "Ordenar por";
			pushInboxDeleteSelectedMessage = "\u00bfEst\u00e1 seguro que desea eliminar el mensaje seleccionado?";
			pushInboxDeleteSeletedMessages = "\u00bfEst\u00e1 seguro que desea eliminar los mensajes seleccionados?";
			pushInboxTypeAll = "Todos";
			pushInboxTypePushAuth = "Autenticaci\u00f3n Push";
			pushInboxTypePushAlert = "Mensaje de alerta Push";
			pushInboxTypeVoiceAuth = "Autenticaci\u00f3n por voz";
			pushInboxTypeFaceAuth = "Autenticaci\u00f3n facial";
            pushInboxTypeFaceAuthLiveness = "Autenticaci\u00f3n facial de vitalidad";
			// Like the English text, this has two %s values: the total count first and the
			// unanswered count second. Reordering either text would put the numbers in the wrong
			// place.
			pushInboxTotalRows = "Elementos: %s No respondidos: %s ";
			pushInboxStateNotSend = "Respuesta no enviada";
			pushInboxStateConfirm = "Confirmado";
			pushInboxStateDeclined = "Rechazado";
			pushInboxStateSeend = "Visto";
			pushInboxStateReceived = "Recibido";
            pushInboxStateBioSuccess = "Autenticaci\u00f3n exitosa";
            pushInboxStateBioFailed ="Autenticaci\u00f3n fallida";
            pushInboxStateLockedByAdmin = "Cliente bloqueado por el administrador";
            pushInboxStateLockedBySystem = "Cliente bloqueado por el sistema";
            pushInboxStateBioExpired = "Proceso de autenticaci\u00f3n expirado";
            pushInboxStateBioNotAvailabe  = "Autenticaci\u00f3n no disponible";
            // The Spanish texts repeat the same pairing as English: the two expiry states share
            // wording, and so do the two not-available states.
            pushInboxStatePushExpire = "Proceso de autenticaci\u00f3n expirado";
            pushInboxStateFactorDisbale="Factor de autenticaci\u00f3n no disponible";
            pushInboxStateTransactionNotAvailable="Autenticaci\u00f3n no disponible";
            pushInboxStateParameterMissing="Par\u00e1metro faltante";
            pushInboxStateServiceError="Error de servicio";
            pushInboxStateIdentifierNotExist="El identificador no existe";
            pushInboxStateVoiceInvalidUtterances="Cantidad inv\u00e1lida de pronunciaciones";
            pushInboxStateVoiceBadFormat="Formato de audio equivocado";
            pushInboxStateVoiceValidationUndefined ="Validaci\u00f3n de voz incorrecta";

        }
    }

    /**
     * The text of a server answer that the voice and face screens show alike; null for the answers
     * that each shows in its own words (success, failure, nothing enrolled, voice quality).
     */
    public String serverAnswer(TransactionStatus status) {
        // Switching on a null status throws NullPointerException before any case is checked, so
        // callers must pass a non-null TransactionStatus.
        switch (status) {
            // The two expiry statuses map to different fields, so in English a biometric expiry
            // reads "Validation Process Expired" and a push expiry reads "Expired transaction".
            case BIOMETRIC_AUTHENTICATION_PROCESS_EXPIRED:
                return ValidationProcessExpired;
            case PUSH_AUTHENTICATION_TRANSACTION_EXPIRED:
                return transactionExpired;
            // The two cases fall through to one return, so both statuses show
            // transactionNotAvailabe; in English this is "Transaction not available".
            case BIOMETRIC_AUTHENTICATION_NOT_AVAILABLE:
            case TRANSACTION_NOT_AVAILABLE:
                return transactionNotAvailabe;
            // A disabled authentication factor maps to authFactorNotEnabled, the general text,
            // rather than pushInboxStateFactorDisbale, which belongs to the push inbox.
            case AUTHENTICATION_FACTOR_DISABLED:
                return authFactorNotEnabled;
            case CLIENT_BLOCKED_BY_ADMIN:
                return clientBlockedByAdmin;
            case CLIENT_BLOCKED_BY_SYS:
                return clientBlockedBySys;
            case PARAMETER_MISSING:
                return parameterMissing;
            case SERVICE_ERROR:
                return serviceError;
            // Every status not listed above, including any constant later added to
            // TransactionStatus, ends here. A new status therefore shows no shared text unless a
            // case is added for it.
            default:
                return null;
        }
    }
}
