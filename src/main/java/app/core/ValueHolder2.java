/*
 * Multi-purpose holder in which kind picks one role for a single stored value. The roles span
 * notification bundle lookups, a settings cache file, token storage, binder requests, diagnostic
 * logging, component wiring and providers. Each method casts value to the type its role needs, so
 * calling a method of another role fails with a ClassCastException. Static factories and the typed
 * constructors set both kind and value, and getInstance lazily creates one shared kind-0 holder.
 * Among the methods, only get and sendRequest branch on kind; the others rely on the caller having
 * built the matching role.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.credentials.playservices.HiddenActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.Objects;

import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ValueHolder2 implements ResponseCallback, ComponentBuilder, EventOriginListener, InstanceProvider, BundleEventLogger, EngineLookup, TokenStore, PlayErrorCallback, SettingsCache, NotificationData, RemoteCall, MessageLogger, KeyedBytes, MarkerInterface44, LogLevelCheck {
    /**
     * Shared holder created on first use by getInstance; null until then.
     */
    public static ValueHolder2 instance;
    // Selects which behaviour this instance has; each constructor sets it.
    public final int kind;
    /**
     * Not final, and stays null for the kind-1 int constructor.
     */
    public Object value;
    // The separator matcher of a splitter (SplitIterator).
    public Object separator;

    public ValueHolder2(int kind, Object obj, Object value) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Requires a SecretKeyAccess token before wrapping the bytes in a ByteBlob as kind 13. The
     * token is checked but not stored.
     */
    public static ValueHolder2 fromSecretKey(byte[] bytes, SecretKeyAccess secret) {
        if (secret == null) {
            throw new NullPointerException("SecretKeyAccess required");
        }
        return new ValueHolder2(new ByteBlob(bytes), 13);
    }

    /**
     * Builds a kind 9 holder, whose get returns the object unchanged. Null is rejected here, not
     * when get is later called.
     */
    public static ValueHolder2 wrap(Object obj) {
        if (obj == null) {
            throw new NullPointerException("instance cannot be null");
        }
        return new ValueHolder2(obj, 9);
    }

    /**
     * The unsynchronised read skips the lock once the instance exists. The second check inside the
     * lock stops two racing threads from each creating one.
     */
    public static ValueHolder2 getInstance() {
        if (instance == null) {
            synchronized (ValueHolder2.class) {
                if (instance == null) {
                    instance = new ValueHolder2(0);
                }
            }
        }
        return instance;
    }

    /**
     * Reads the given bundle, not value. True when the flag key holds "1" under either the short
     * "gcm.n." prefix or the long "gcm.notification." form. For example, gcm.notification.e = "1"
     * passes.
     */
    public static boolean isNotificationEnabled(Bundle data) {
        return "1".equals(data.getString("gcm.n.e")) || "1".equals(data.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    /**
     * Drops the six-character "gcm.n." prefix for log messages, so "gcm.n.title" becomes "title".
     * Other keys come back unchanged.
     */
    public static String stripPrefix(String key) {
        return key.startsWith("gcm.n.") ? key.substring(6) : key;
    }

    /**
     * Only a one-character string is looked up. Null, empty or longer strings map to
     * UNINITIALIZED, and the result is a kind-19 holder.
     */
    public static ValueHolder2 fromChar(String value) {
        CharStatus status;
        if (!TextUtils.isEmpty(value) && value.length() <= 1) {
            status = CharStatusLookup.forChar(value.charAt(0));
        } else {
            status = CharStatus.UNINITIALIZED;
        }
        return new ValueHolder2(status, 19);
    }

    /**
     * Wires a RuntimeComponent from the Context in value, in dependency order. Base and registry
     * sources come first, then the token lock and context source, then the store source. Last
     * comes a root source composed from all of them. Every source goes through
     * CachingProviders.cache. Several fields are read back from the component after being set, so
     * later steps share the same instances.
     */
    public RuntimeComponent buildComponent() {
        Context value = (Context) this.value;
        // A missing context fails at once, naming the Context class.
        if (value == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        RuntimeComponent component = new RuntimeComponent();
        component.baseSource = CachingProviders.cache(DefaultFactory.INSTANCE);
        SharedHolder sharedHolder = new SharedHolder(value);
        component.contextHolder = sharedHolder;
        ContextProvider contextProvider = new ContextProvider(sharedHolder, 0);
        component.registrySource = CachingProviders.cache(new LinkedFactory(26, sharedHolder, contextProvider, false));
        SharedHolder contextHolder = component.contextHolder;
        component.tokenLock = new TokenLock(contextHolder);
        LazySource contextSource = component.contextSource = CachingProviders.cache(new ContextProvider(contextHolder, 1));
        TokenLock tokenLock = component.tokenLock;
        LazySource storeSource = CachingProviders.cache(new PairFactory(7, tokenLock, contextSource));
        component.storeSource = storeSource;
        ServiceHub serviceHub = new ServiceHub(23, (byte) 0);
        SharedHolder holder = component.contextHolder;
        ParseOptions parseOptions = new ParseOptions(holder, storeSource, serviceHub, 20);
        LazySource baseSource = component.baseSource;
        LazySource registrySource = component.registrySource;
        CompositeFactory compositeFactory = new CompositeFactory(baseSource, registrySource, parseOptions, storeSource, storeSource);
        ServiceContext serviceContext = new ServiceContext(holder, registrySource, storeSource, parseOptions, baseSource, storeSource, storeSource, 5);
        RefreshCoordinator refreshCoordinator = new RefreshCoordinator(baseSource, storeSource, parseOptions, storeSource, 15);
        component.rootSource = CachingProviders.cache(new ParseOptions(compositeFactory, serviceContext, refreshCoordinator, 22));
        return component;
    }

    /**
     * Clears all secure preferences but keeps the device key flag. The flag is read first,
     * everything is cleared, then the flag is written back if it was present. A failed read is
     * only logged and counts as absent, so in that case the flag is lost.
     */
    public void clearDeviceKeyFlag() {
        SecurePrefs securePrefs = ((AuthManager) this.value).storage;
        String string = null;
        try {
            string = securePrefs.getString("device_key_registered", null);
        } catch (Throwable th) {
            Log.w("AuthManager", "Flag da chave do aparelho ilegivel no logout: " + th);
        }
        securePrefs.clearAll();
        if (string != null) {
            securePrefs.putString2("device_key_registered", string);
        }
    }

    @Override
    public void onComplete(String url, int status, IOException error, byte[] body, Map headers) {
        ((ResponseHandler) this.value).handleResponse(url, status, error, body, headers);
    }

    /**
     * Accepts "1" as well as anything Boolean.parseBoolean accepts, that is "true" in any case. A
     * missing key gives false.
     */
    public boolean getBoolean(String key) {
        String stringValue = getStringValue(key);
        return "1".equals(stringValue) || Boolean.parseBoolean(stringValue);
    }

    /**
     * Kind 9 returns the wrapped object. Any other kind treats value as a provider of a Clock and
     * wraps each fetched Clock in a new ClockWrapper.
     */
    @Override
    public Object get() {
        switch (this.kind) {
            case 9:
                return this.value;
            default:
                return new ClockWrapper((Clock) ((Provider2) this.value).get());
        }
    }

    /**
     * Missing, empty or non-numeric text gives null. For example, "12" gives 12, while "12a" logs
     * a warning with the short key and gives null.
     */
    public Integer getInt(String key) {
        String stringValue = getStringValue(key);
        if (!TextUtils.isEmpty(stringValue)) {
            try {
                return Integer.parseInt(stringValue);
            } catch (NumberFormatException unused) {
                Log.w("NotificationParams", "Couldn't parse value of " + stripPrefix(key) + "(" + stringValue + ") into an int");
                return null;
            }
        }
        return null;
    }

    /**
     * Only an empty or null origin is handled. It logs an "_err" event from origin "auto", stamped
     * with the current wall-clock time. Any other origin throws, as the message says this side
     * should never receive such calls.
     */
    @Override
    public void onEvent(String origin, String name, Bundle bundle) {
        if (TextUtils.isEmpty(origin)) {
            EventLogger eventLogger = (EventLogger) this.value;
            // The getClass calls here and on the host clock serve as null checks before logging.
            eventLogger.getClass();
            ((ServiceRoot) eventLogger.host).clock.getClass();
            eventLogger.logEventInternal("auto", "_err", bundle, true, true, System.currentTimeMillis());
            return;
        }
        throw new IllegalStateException("Unexpected call on client side");
    }

    @Override
    public void logEvent(Bundle bundle) {
        ((EventSink) this.value).send("", "", bundle);
    }

    /**
     * Missing or empty text gives null without logging. Malformed JSON is logged and also gives
     * null.
     */
    public JSONArray getJsonArray(String key) {
        String stringValue = getStringValue(key);
        if (!TextUtils.isEmpty(stringValue)) {
            try {
                return new JSONArray(stringValue);
            } catch (JSONException unused) {
                Log.w("NotificationParams", "Malformed JSON for key " + stripPrefix(key) + ": " + stringValue + ", falling back to default");
                return null;
            }
        }
        return null;
    }

    /**
     * A non-empty direct value is returned as is. Otherwise the resource name and format arguments
     * are read through derived keys, and the name is resolved as a string resource of packageName.
     * The result is null when the name is empty or no resource matches.
     */
    public String getLocalizedString(Resources resources, String packageName, String key) {
        String[] resourceName;
        int identifier;
        String stringValue = getStringValue(key);
        if (!TextUtils.isEmpty(stringValue)) {
            return stringValue;
        }
        String stringValue2 = getStringValue(key.concat(""));
        String string = null;
        if (TextUtils.isEmpty(stringValue2)) {
            return null;
        }
        identifier = resources.getIdentifier(stringValue2, "string", packageName);
        // getIdentifier returns 0 when no resource of that name and type exists.
        if (identifier == 0) {
            Log.w("NotificationParams", stripPrefix(key.concat("")) + " resource not found: " + key + " Default value will be used.");
            return null;
        }
        JSONArray jsonArray = getJsonArray(key.concat(""));
        if (jsonArray == null) {
            resourceName = null;
        } else {
            int length = jsonArray.length();
            String[] strArr = new String[length];
            for (int i = 0; i < length; i++) {
                strArr[i] = jsonArray.optString(i);
            }
            resourceName = strArr;
        }
        // Without format arguments the resource text is returned unformatted.
        if (resourceName == null) {
            return resources.getString(identifier);
        }
        try {
            string = resources.getString(identifier, (Object[]) resourceName);
            return string;
        } catch (MissingFormatArgumentException e) {
            Log.w("NotificationParams", "Missing format argument for " + stripPrefix(key) + ": " + Arrays.toString(resourceName) + " Default value will be used.", e);
            return string;
        }
    }

    /**
     * Reads the key as given. If it is absent and uses the short "gcm.n." prefix, the long
     * "gcm.notification." form is used, but only when that key exists. For example, with only
     * gcm.notification.title present, "gcm.n.title" returns its value. Otherwise the original key
     * is read, which may give null.
     */
    public String getStringValue(String keyOriginal) {
        Bundle bundle = (Bundle) this.value;
        String strReplace = keyOriginal;
        if (!bundle.containsKey(keyOriginal) && keyOriginal.startsWith("gcm.n.")) {
            String replaced;
            if (!keyOriginal.startsWith("gcm.n.")) {
                replaced = keyOriginal;
            } else {
                replaced = keyOriginal.replace("gcm.n.", "gcm.notification.");
            }
            if (bundle.containsKey(replaced)) {
                strReplace = replaced;
            }
        }
        return bundle.getString(strReplace);
    }

    /**
     * Creates the engine for the alias through the factory in value, with null as the second
     * argument. Algorithm and padding errors pass through to the caller.
     */
    @Override
    public Object getKey(String alias) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return ((EngineFactory) this.value).create(alias, null);
    }

    /**
     * Logs the play error, then shows the same message using the context of the callback's
     * fragment.
     */
    public void logPlayError(String message) {
        Log.e("MainFragment", "Erro ao chamar play: " + message);
        CacheConstants.showMessage(((ServerSelectCallback) this.value).fragment.context, message);
    }

    /**
     * Returns a copy that keeps only "from" and keys starting with "google.c.a.", leaving the
     * wrapped bundle untouched. Iterating the original's keys while removing from the copy avoids
     * changing the set being iterated.
     */
    public Bundle filterBundle() {
        Bundle bundle = (Bundle) this.value;
        Bundle bundle2 = new Bundle(bundle);
        for (String str : bundle.keySet()) {
            if (!str.startsWith("google.c.a.") && !str.equals("from")) {
                bundle2.remove(str);
            }
        }
        return bundle2;
    }

    /**
     * Returns null when the file is missing, unreadable or not valid JSON; each failure is logged.
     * The stream is handed to closeOrLog in finally whether or not parsing succeeded.
     */
    public JSONObject readCachedSettings() {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
        }
        JSONObject jSONObject = null;
        FileInputStream fileInputStream = null;
        try {
            File file = (File) this.value;
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                jSONObject = new JSONObject(BlurConstants.readStream(fileInputStream));
            } else if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
            }
        } catch (Exception e) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e);
        } finally {
            BlurConstants.closeOrLog(fileInputStream, "Error while closing settings cache file.");
        }
        return jSONObject;
    }

    /**
     * Returns the stored refresh token, or null if none was saved.
     */
    public String getRefreshToken() {
        return ((AuthManager) this.value).storage.getString("refresh_token", null);
    }

    /**
     * When both tokens are given, they are written in one preferences edit, so both are applied
     * together. Otherwise each non-null token is stored alone, and a null token leaves its stored
     * value unchanged.
     */
    public void saveTokens(String accessToken, String refreshToken) {
        AuthManager authManager = (AuthManager) this.value;
        if (accessToken == null || refreshToken == null) {
            if (accessToken != null) {
                authManager.storage.putString2("access_token", accessToken);
            }
            if (refreshToken != null) {
                authManager.storage.putString2("refresh_token", refreshToken);
                return;
            }
            return;
        }
        authManager.storage.prefs.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).apply();
    }

    /**
     * Sends value to a remote service over Binder, with kind choosing the client, payload layout
     * and call style. A RemoteException escapes unchecked through rethrow.
     */
    @Override
    public void sendRequest(Object obj, Object obj2) {
        try {
            switch (this.kind) {
                // Kind 16 makes a one-way call (flag 1) with no reply parcel. A null payload is
                // written as 0, and a present one as 1 followed by its fields. The task is
                // completed with null as soon as the call is sent.
                case 16: {
                    BinderClient client = (OneWayClient) obj;
                    TaskCompletion completion = (TaskCompletion) obj2;
                    ServiceProxy proxy = (OneWayService) client.getService();
                    Parcel parcelObtain = Parcel.obtain();
                    parcelObtain.writeInterfaceToken(proxy.descriptor);
                    // Reading the static field makes sure the codec class is initialised.
                    int i = ParcelHelper.flag;
                    RequestPayload payload = (RequestPayload) this.value;
                    if (payload == null) {
                        parcelObtain.writeInt(0);
                    } else {
                        parcelObtain.writeInt(1);
                        payload.writeToParcel(parcelObtain, 0);
                    }
                    try {
                        proxy.remote.transact(1, parcelObtain, null, 1);
                    } finally {
                        // The request parcel is recycled even when transact throws.
                        parcelObtain.recycle();
                    }
                    completion.setResult(null);
                    return;
                }
                // Kind 17 sends a callback binder wrapping the task, then the request string, as
                // transaction code 2. Completing the task is left to that callback binder.
                case 17: {
                    BinderClient client = (StringRequestClient) obj;
                    TaskCompletion completion = (TaskCompletion) obj2;
                    StringRequest request = (StringRequest) this.value;
                    TaskCallbackBinder resultBinder = new TaskCallbackBinder(completion);
                    ServiceProxy proxy = (StringRequestService) client.getService();
                    Parcel parcelObtain = proxy.obtainData();
                    int i = ParcelHelper.flag;
                    parcelObtain.writeStrongBinder(resultBinder);
                    parcelObtain.writeString(request.value);
                    proxy.send(parcelObtain, 2);
                    return;
                }
                // Other kinds make a blocking call with a reply parcel. readException raises any
                // failure reported by the remote side, and both parcels are recycled in finally.
                // The task is completed only through the callback binder.
                default: {
                    BinderClient client = (ParcelRequestClient) obj;
                    TaskCompletion taskCompletion = (TaskCompletion) obj2;
                    TaskCallbackBinder callbackBinder = new TaskCallbackBinder(taskCompletion);
                    ParcelRequestService service = (ParcelRequestService) client.getService();
                    Parcel parcelObtain = Parcel.obtain();
                    parcelObtain.writeInterfaceToken(service.descriptor);
                    int i = ParcelHelper.flag;
                    parcelObtain.writeStrongBinder(callbackBinder);
                    ParcelRequest request = (ParcelRequest) this.value;
                    parcelObtain.writeInt(1);
                    request.writeToParcel(parcelObtain, 0);
                    Parcel reply = Parcel.obtain();
                    try {
                        service.remote.transact(1, parcelObtain, reply, 0);
                        reply.readException();
                    } finally {
                        parcelObtain.recycle();
                        reply.recycle();
                    }
                    return;
                }
            }
        } catch (RemoteException e) {
            throw rethrow(e);
        }
    }

    /**
     * Picks a channel from level i and the two flags, then logs str with list items as arguments.
     * i is shifted down by one: i=1 uses level one, i=2 the level-two group, i=4 level four and
     * i=5 the level-five group. Within a group, z picks the flagged channel, else z2 picks the
     * extra one, else the plain one. Any other i, including 3, falls back. For example, i=5,
     * z=false, z2=true gives levelFiveExtraChannel.
     */
    public void logMessage(int i, String str, List list, boolean z, boolean z2) {
        int level = i - 1;
        ScionComponent component = (LoggingComponent) this.value;
        LogChannel channel;
        if (level != 0) {
            if (level != 1) {
                if (level != 3) {
                    if (level != 4) {
                        DiagnosticLog log = ((ServiceRoot) component.host).logger;
                        ServiceRoot.ensureInitialized(log);
                        channel = log.fallbackChannel;
                    } else if (z) {
                        DiagnosticLog log = ((ServiceRoot) component.host).logger;
                        ServiceRoot.ensureInitialized(log);
                        channel = log.levelFiveFlaggedChannel;
                    } else if (!z2) {
                        DiagnosticLog log = ((ServiceRoot) component.host).logger;
                        ServiceRoot.ensureInitialized(log);
                        channel = log.levelFiveChannel;
                    } else {
                        DiagnosticLog log = ((ServiceRoot) component.host).logger;
                        ServiceRoot.ensureInitialized(log);
                        channel = log.levelFiveExtraChannel;
                    }
                } else {
                    DiagnosticLog log = ((ServiceRoot) component.host).logger;
                    ServiceRoot.ensureInitialized(log);
                    channel = log.levelFourChannel;
                }
            } else if (z) {
                DiagnosticLog log = ((ServiceRoot) component.host).logger;
                ServiceRoot.ensureInitialized(log);
                channel = log.levelTwoFlaggedChannel;
            } else if (!z2) {
                DiagnosticLog log = ((ServiceRoot) component.host).logger;
                ServiceRoot.ensureInitialized(log);
                channel = log.levelTwoChannel;
            } else {
                DiagnosticLog log = ((ServiceRoot) component.host).logger;
                ServiceRoot.ensureInitialized(log);
                channel = log.levelTwoExtraChannel;
            }
        } else {
            DiagnosticLog log = ((ServiceRoot) component.host).logger;
            ServiceRoot.ensureInitialized(log);
            channel = log.levelOneChannel;
        }
        // One to three items use the matching overload, whose argument orders differ and must stay
        // as written. An empty list or more than three items logs only the message.
        int size = list.size();
        if (size == 1) {
            channel.logWithOneArg(list.get(0), str);
            return;
        }
        if (size == 2) {
            channel.logWithTwoArgs(list.get(0), str, list.get(1));
        } else if (size != 3) {
            channel.log(str);
        } else {
            channel.logWithThreeArgs(str, list.get(0), list.get(1), list.get(2));
        }
    }

    /**
     * The logger is initialised first. Debug is on when Android reports its tag loggable at DEBUG.
     */
    public boolean isLoggable() {
        DiagnosticLog log = ((ServiceRoot) this.value).logger;
        ServiceRoot.ensureInitialized(log);
        return Log.isLoggable(log.getLogTag(), Log.DEBUG);
    }

    public ValueHolder2(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    /**
     * Kind 20 holder for logMessage; a null component is rejected.
     */
    public ValueHolder2(LoggingComponent loggingComponent) {
        this.kind = 20;
        Objects.requireNonNull(loggingComponent);
        this.value = loggingComponent;
    }

    /**
     * Kind 4 holder for onEvent; a null logger is rejected.
     */
    public ValueHolder2(EventLogger eventLogger) {
        this.kind = 4;
        Objects.requireNonNull(eventLogger);
        this.value = eventLogger;
    }

    /**
     * Kind 10 holder; a null activity is rejected with a message.
     */
    public ValueHolder2(HiddenActivity hiddenActivity) {
        this.kind = 10;
        CommonUtils.checkNotNullMessage(hiddenActivity, "Activity must not be null");
        this.value = hiddenActivity;
    }

    /**
     * Kind 1 leaves value null; every other kind starts with a new DefaultState.
     */
    public ValueHolder2(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                return;
            default:
                this.value = new DefaultState();
                return;
        }
    }

    /**
     * Kind 7 holder for readCachedSettings, pointing at the settings JSON file in the context's
     * files directory.
     */
    public ValueHolder2(ServiceContext serviceContext) {
        this.kind = 7;
        this.value = new File((File) serviceContext.filesDir, "com.crashlytics.settings.json");
    }

    /**
     * Kind 12 holder; copying the bundle keeps later key changes by the caller out of this holder.
     */
    public ValueHolder2(Bundle bundle) {
        this.kind = 12;
        this.value = new Bundle(bundle);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked after erasure, so the original exception is thrown unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
