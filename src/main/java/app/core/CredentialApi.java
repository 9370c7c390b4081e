/*
 * Static one-call wrappers over android.credentials request builders and an UploadDataSink, plus
 * empty hooks, with no state shared between calls. Each wrapper either builds a new object from
 * its arguments or changes the builder or sink passed in. A caller builds credential options and a
 * get-request builder from bundles, then adds the options and an origin to that builder.
 */
package app.core;

/**
 * Static wrappers around Credential Manager and upload data sink calls.
 */
public abstract class CredentialApi {

    // Empty hooks.
    public static void noOp() {}

    public static void doNothing() {}

    public static void idle() {}

    public static android.credentials.ClearCredentialStateRequest createClearRequest(android.os.Bundle data) {
        return new android.credentials.ClearCredentialStateRequest(data);
    }

    public static android.credentials.CreateCredentialRequest.Builder setAlwaysSendAppInfo(
            android.credentials.CreateCredentialRequest.Builder b) {
        // Returns the same builder, now set to always send app info to the provider, so the call
        // can be chained.
        return b.setAlwaysSendAppInfoToProvider(true);
    }

    public static android.credentials.CreateCredentialRequest.Builder newCreateRequestBuilder(
            android.os.Bundle dataBundle, String type, android.os.Bundle rcsBundle) {
        // The argument order differs from the constructor's: type moves to the front, dataBundle
        // becomes the second argument and rcsBundle the third.
        return new android.credentials.CreateCredentialRequest.Builder(
                type, dataBundle, rcsBundle);
    }

    public static android.credentials.CredentialOption.Builder newCredentialOptionBuilder(
            android.os.Bundle dataBundle, String type, android.os.Bundle rcsBundle) {
        return new android.credentials.CredentialOption.Builder(
                type, dataBundle, rcsBundle);
    }

    public static android.credentials.GetCredentialRequest.Builder newGetRequestBuilder(
            android.os.Bundle optionsBundle) {
        return new android.credentials.GetCredentialRequest.Builder(optionsBundle);
    }

    public static void skip() {}

    public static void addCredentialOption(
            android.credentials.GetCredentialRequest.Builder builder,
            android.credentials.CredentialOption option) {
        builder.addCredentialOption(option);
    }

    public static void setOrigin(
            android.credentials.GetCredentialRequest.Builder builder, String origin) {
        builder.setOrigin(origin);
    }

    public static void signalReadDone(
            android.net.http.UploadDataSink sink) {
        // Reports the current read as done with finalChunk false, so the sink treats this chunk as
        // not the last one.
        sink.onReadSucceeded(false);
    }
}
