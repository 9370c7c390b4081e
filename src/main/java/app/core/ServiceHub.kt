/*
 * Gathers unrelated helpers behind one class whose `kind` value picks the behaviour of
 * getInstance, get and trimStackTrace, while several other interface members do nothing or return
 * null. The companion holds stateless helpers for tab indicator geometry, header flattening,
 * feature masks and path conversion, plus a mutable static `instance` slot. setIndicatorBounds
 * builds on computeIndicatorBounds, and httpGet uses flattenHeaders to turn a connection's header
 * map into a list. fetchSessionIdentifiers awaits two installation tasks, and httpGet may hand its
 * open connection to the caller inside the response.
 */
package app.core

import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import com.google.android.material.tabs.TabLayout
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Signature
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.KeyAgreement
import javax.crypto.Mac
import javax.crypto.NoSuchPaddingException

/**
 * `kind` is fixed at construction; for example kind 7 makes getInstance return a MessageDigest,
 * kind 9 makes get return a TaskExecutor, and kind 17 makes trimStackTrace cut by length rather
 * than collapse repeats.
 */
class ServiceHub(val kind: Int, b: Byte) : ValueSupplier, ItemSource, Provider2, DataStream, UpdateListener, ItemListener, StackTraceTrimmer, EventLogger(), ItemStore, ItemRegistry, Component, ServiceComponent {

    companion object {
        /**
         * Returns false for names ending in `.class` and true otherwise, so `A.class` gives false
         * and `A.kt` gives true.
         */
        fun isNotClassFile(zd: FilePath): Boolean {
            val root = PathDefaults.ROOT
            return !Strings.endsWith(zd.name(), ".class", true)
        }
        /**
         * Gives the rectangle an indicator should cover under view v, or an empty RectF when v is
         * null. For a TabView in a layout whose indicator is not full width, the box is centred on
         * the view and sized to the content, widened to at least 24dp; otherwise it is the view's
         * own bounds in parent coordinates.
         */
        fun computeIndicatorBounds(layout: TabLayout,v:View? ): RectF {
            if (null == v)
                return RectF()

            layout.run {
                return if (!(this.isTabIndicatorFullWidth) && v is TabView) {
                    val tabView = v
                    val contentWidth: Int = tabView.getContentWidth()
                    val contentHeight: Int = tabView.getContentHeight()
                    val scaledTabIndicatorWidth: Int = DisplayUtils.dpToPx(24.0f, tabView.getContext()).toInt()
                    // Example: content width 30px with 24dp equal to 48px gives width 48; a view
                    // spanning 100 to 300 has centre 200, so the box runs from 176 to 224. Integer
                    // halving drops odd pixels.
                    val indicatorWidth: Int = if (contentWidth < scaledTabIndicatorWidth) scaledTabIndicatorWidth else contentWidth
                    val left = (tabView.getLeft() + tabView.getRight()) / 2
                    val top = (tabView.getTop() + tabView.getBottom()) / 2
                    val halfWidth = indicatorWidth / 2
                    val contentTop = top - (contentHeight / 2)
                    RectF(
                        (left - halfWidth).toFloat(),
                        contentTop.toFloat(),
                        (left + halfWidth).toFloat(),
                        (top + (contentHeight / 2)).toFloat()
                    )
                } else {
                    RectF(
                        v.getLeft().toFloat(),
                        v.getTop().toFloat(),
                        v.getRight().toFloat(),
                        v.getBottom().toFloat()
                    )
                }
            }
        }
        @JvmField
        var instance: ServiceHub? = null

        /**
         * Emits one HttpHeader per name and value, in map iteration order; entries with a null
         * name, such as the status line HttpURLConnection reports, are skipped. Example:
         * {Set-Cookie: [a, b], null: [HTTP/1.1 200 OK]} gives Set-Cookie:a and Set-Cookie:b. A
         * non-null name mapped to a null list throws NullPointerException at the `!!`.
         */
        fun flattenHeaders(map: Map<String?, List<String?>>): ArrayList<HttpHeader> {
            val headers = map as MutableMap<String?, List<String>?>
            val entriesMap = headers.entries
            val arrayList = ArrayList<HttpHeader>(headers.size)
            for ((key, value1) in entriesMap) {
                if (key != null) {
                    val value = value1!!

                    for (string in value) {
                        arrayList.add(HttpHeader(key, string))
                    }
                }
            }
            return arrayList
        }

        /**
         * Rejects more than 31 entries with IllegalArgumentException, reading the class name from
         * the first entry, which exists because the size is over 31. Otherwise ORs getMask() of
         * each entry enabled by default, so masks 1 and 4 give 5, and passes the result to the
         * single-Int constructor.
         */
        fun ofFeatures(mds: Array<FeatureFlag>): ServiceHub {
            if (mds.size > 31) {
                val featureClass: Class<*> = mds[0].javaClass
                throw IllegalArgumentException(
                    String.format(
                        "Can not use type `%s` with JacksonFeatureSet: too many entries (%d > 31)",
                        *arrayOf(featureClass.name, mds.size)
                    )
                )
            }
            var value = 0
            mds.forEach {
                if (it.enabledByDefault())
                    value = value or it.getMask()
            }
            return ServiceHub(value)

        }

        /**
         * Encodes s as UTF-8 into a fresh DataBuffer and lets PathCodec.toPath parse it, passing
         * normalize through unchanged.
         */
        fun fromString(s: String, normalize: Boolean): FilePath {
            val separator = PathCodec.SEPARATOR
            val obtain: DataBuffer = DataBuffer()
            obtain.writeUtf8(s)
            return PathCodec.toPath(obtain, normalize)
        }

        /**
         * Converts a File by its toString form, without normalization.
         */
        fun fromFile(file: File): FilePath {
            val separator = FilePath.DIRECTORY_SEPARATOR
            return  (fromString(
                file.toString(),
                false
            ))
        }
    }

    /**
     * Looks up a JCA engine by algorithm name s: kind 2 gives Cipher, 3 KeyAgreement, 4
     * KeyFactory, 5 KeyPairGenerator, 6 Mac, 7 MessageDigest, and every other kind Signature. A
     * null provider searches the installed providers in preference order; an unknown algorithm
     * throws NoSuchAlgorithmException, and an unknown Cipher padding throws
     * NoSuchPaddingException.
     */
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getInstance(s: String, provider: Provider?): Any {
        return when (this.kind) {
            2->{
                if (null == provider) Cipher.getInstance(s) else Cipher.getInstance(s, provider)
            }
            3->{
                if (null == provider) KeyAgreement.getInstance(s) else KeyAgreement.getInstance(
                    s,
                    provider
                )
            }
            4->{
                if (null == provider) KeyFactory.getInstance(s) else KeyFactory.getInstance(
                    s,
                    provider
                )
            }
            5->{
                if (null == provider) KeyPairGenerator.getInstance(s) else KeyPairGenerator.getInstance(
                    s,
                    provider
                )
            }
            6->{
                if (null == provider) Mac.getInstance(s) else Mac.getInstance(s, provider)
            }
            7->{
                if (null == provider) MessageDigest.getInstance(s) else MessageDigest.getInstance(
                    s,
                    provider
                )
            }
            else ->{
                if (null == provider) Signature.getInstance(s) else Signature.getInstance(
                    s,
                    provider
                )
            }
        }
    }


    /**
     * Holds no items, so this and getItemAt always return null.
     */
    override fun getItems(): List<DataItem>? {
        return null
    }

    override fun onUpdate(i: Int, j: Long, j2: Long) {}


    /**
     * Emits FlowItems.DEFAULT once, then completes.
     */
    override suspend fun collect(collector: Collector) {
       return collector.emit(FlowItems.DEFAULT)
    }

    /**
     * Moves the drawable's horizontal edges between the indicator boxes of view and view1 by
     * fraction f, passed to AnimUtils.lerp with view's edge first; its top and bottom stay as they
     * are. A null view contributes an empty box, so its edges are 0.
     */
    fun setIndicatorBounds(tabLayout: TabLayout, view: View?, view1: View?, f: Float, drawable: Drawable) {
        val computeIndicatorBounds: RectF = computeIndicatorBounds(tabLayout, view)
        val computeIndicatorBounds2: RectF = computeIndicatorBounds(tabLayout, view1)
        drawable.setBounds(
            AnimUtils.lerp(f, computeIndicatorBounds.left.toInt(), computeIndicatorBounds2.left.toInt() ),
            drawable.getBounds().top,
            AnimUtils.lerp(f, computeIndicatorBounds.right.toInt(), computeIndicatorBounds2.right.toInt() ),
            drawable.getBounds().bottom
        )
    }

    override fun onEvent(dc: DataItem) {
        return
    }


    /**
     * Kind 9 yields a TaskExecutor over a new single-thread executor; every other kind yields a
     * SchedulerConfig with a Clock(1) and one ConfigValue each for DEFAULT, HIGHEST and VERY_LOW,
     * with only VERY_LOW carrying the DEVICE_IDLE flag. Each call creates new objects.
     */
    override fun get(): Any {
        return when(kind){
            9->TaskExecutor(Executors.newSingleThreadExecutor(),0)
            else->{
                val clock=Clock(1)
                val configs = HashMap<Priority, ConfigValue>()
                val configMap = configs as MutableMap<Priority, ConfigValue>
                val defaultPriority =Priority.DEFAULT
                val of1 = Collections.emptySet<SchedulerFlag>()
                if (of1 == null) {
                    throw NullPointerException("Null flags")
                }
                configMap.put(defaultPriority, ConfigValue(30000L, 86400000L, of1) )
                val highestPriority =Priority.HIGHEST
                val of2 = Collections.emptySet<SchedulerFlag>()
                if (of2 == null) {
                    throw NullPointerException("Null flags")
                }

                configMap.put(highestPriority, ConfigValue(1000L, 86400000L, of2))
                val veryLowPriority =Priority.VERY_LOW
                val of3 = Collections.emptySet<SchedulerFlag>()
                if (of3 == null) {
                    throw NullPointerException("Null flags")
                }
                // The VERY_LOW flag set is wrapped unmodifiable, so the set itself cannot gain or
                // lose flags later.
                val unmodifiableSet = Collections.unmodifiableSet(
                    HashSet(
                        Arrays.asList(
                            *arrayOf(SchedulerFlag.DEVICE_IDLE)
                        )
                    )
                )
                if (unmodifiableSet == null) {
                    throw NullPointerException("Null flags")
                }
                configMap.put(veryLowPriority, ConfigValue(86400000L, 86400000L, unmodifiableSet))
                // The map has three keys, so this throws IllegalStateException whenever Priority
                // declares more than three values; every priority needs an entry.
                if(configs.keys.size <Priority.values().size){

                    throw IllegalStateException("Not all priorities have been configured")
                }

                HashMap<Priority, ConfigValue>()
                SchedulerConfig(
                    clock,
                    configs)
            }

        }


    }

    /**
     * Ignores the bundle and at most writes a debug message, only when the FirebaseCrashlytics tag
     * is loggable at level 3, which is Log.DEBUG.
     */
    override fun logCrashEvent(bundle: Bundle?) {
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Skipping logging Crashlytics event to Firebase, no Firebase Analytics", null)
        }
    }

    override fun remove(i: Int) {}
    override fun getItemAt(i: Int): DataItem? {
       return null
    }

    override fun trimStackTrace(stackTraceElementArr: Array<StackTraceElement?>): Array<StackTraceElement?> {
        return when(kind)
        {
            // Kind 17 caps the trace at 1024 frames, keeping the first 512 and the last 512; 2000
            // frames keep indices 0–511 and 1488–1999. Traces of 1024 or fewer come back as the
            // same array.
            17->{ var stackTraceElementArr2 = stackTraceElementArr
            if (stackTraceElementArr.size > 1024) {
                stackTraceElementArr2 = arrayOfNulls<StackTraceElement>(1024)
                System.arraycopy(stackTraceElementArr, 0, stackTraceElementArr2, 0, 512)
                System.arraycopy(stackTraceElementArr, stackTraceElementArr.size - 512, stackTraceElementArr2, 512, 512)
            }
            stackTraceElementArr2}
            else->{
                // Collapses repeated frame sequences, keeping at most 10 consecutive repeats
                val hashMap: HashMap<StackTraceElement?, Int> =
                    HashMap()
                val stackTraceElementArr2 =
                    arrayOfNulls<StackTraceElement>(stackTraceElementArr.size)
                var repeatCount = 1
                var outIndex = 0
                var index = 0
                while (index < stackTraceElementArr.size) {
                    val stackTraceElement: StackTraceElement? = stackTraceElementArr[index]
                    // hashMap holds the latest index at which each frame began a step, so index -
                    // previous is the length of a candidate repeated block.
                    val previous: Int? = hashMap.get(stackTraceElement)
                    var next = index
                    var repeated = false
                    if (previous != null) {
                        val length = index - previous
                        // A block is compared only when it fits before the end; with A B A B A B,
                        // index 2 has length 2 and matches frames 0–1, so frames 2–3 count as a
                        // repeat.
                        if (index + length <= stackTraceElementArr.size) {
                            var offset = 0
                            while (offset < length) {
                                if (stackTraceElementArr[previous + offset] != stackTraceElementArr[index + offset]) {
                                    break
                                }
                                offset++
                            }
                            if (offset >= length) {
                                // After nine copied repeats repeatCount reaches 10, so later
                                // matching blocks are skipped yet still advance the index, which
                                // is what drops frames.
                                if (repeatCount < 10) {
                                    System.arraycopy(stackTraceElementArr, index, stackTraceElementArr2, outIndex, length)
                                    outIndex += length
                                    repeatCount++
                                }
                                // Jumps to the block's last frame so the loop resumes right after
                                // it.
                                next = length - 1 + index
                                repeated = true
                            }
                        }
                    }
                    if (!repeated) {
                        stackTraceElementArr2[outIndex] = stackTraceElementArr[index]
                        outIndex++
                        repeatCount = 1
                    }
                    hashMap[stackTraceElement] = index
                    index = next + 1
                }

                val stackTraceElementArr3 = arrayOfNulls<StackTraceElement>(outIndex)
                System.arraycopy(stackTraceElementArr2, 0, stackTraceElementArr3, 0, outIndex)
                // Returns the original array when nothing was dropped, otherwise the shorter copy.
                if (outIndex < stackTraceElementArr.size) {
                    stackTraceElementArr3
                } else {
                    stackTraceElementArr
                }
            }
        }

    }


    /**
     * Ignores its argument and builds a hub with kind 15 and byte 0, so getInstance returns
     * Signature engines, get returns a SchedulerConfig and trimStackTrace collapses repeats.
     */
    constructor(i:Int):this(15,0)


      /**
       * Awaits the installation token and id in separate try blocks, so one failing does not stop
       * the other; a failure is logged as a warning and leaves that field at its empty default,
       * and a null id does the same.
       */
      suspend  fun  fetchSessionIdentifiers(installations: InstallationsProvider): InstallationIds {
      var id = ""
     var token = ""
        try {

            val res : TokenResult = TaskAwait.await(installations.getToken()) as TokenResult
                token= res.token
        } catch (e: Exception) {
           Log.w("FirebaseSessions", "Error getting authentication token.", e)
        }
       try {

            val id2 = TaskAwait.await(installations.getId()) as String?
            if (id2 != null) {
                id = id2
            }

        } catch (e: Exception) {
           Log.w("FirebaseSessions", "Error getting Firebase installation id .", e)
       }

        return InstallationIds(id, token)
    }
    /**
     * Copies map into a fresh header table, then issues a GET with one timeout for both connecting
     * and reading, caches off, and the JVM-wide redirect setting. A response code of -1 throws
     * IOException. Codes outside 100–199 other than 204 and 304, such as 200 or 404, return a body
     * wrapping the open connection, which the caller then owns; 1xx, 204 and 304 return content
     * length -1 and a null body.
     */
    @Throws(IOException::class)
    fun httpGet(request: HttpRequest, map: Map<String?, String?>): HttpResponse {
        val headers=HashMap<String?, String?>()
        headers.putAll(map)
        headers.putAll(emptyMap())
        val url = URL(request.url)
        val connection: HttpURLConnection = url.openConnection() as HttpURLConnection
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects())
        connection.setConnectTimeout(request.options.timeoutMillis)
        connection.setReadTimeout(request.options.timeoutMillis)
        connection.setUseCaches(false)
        connection.setDoInput(true)
        var isEmpty = true;

        "https" == url.getProtocol()

        try {
            val it: Iterator<String?> = headers.keys.iterator()
            while (it.hasNext()) {
                val next: String? = it.next()
                connection.setRequestProperty(next, headers[next])
            }
            connection.setRequestMethod("GET")
            val responseCode = connection.getResponseCode()
            if (responseCode == -1) {
                throw IOException("Could not retrieve response code from HttpUrlConnection.")
            }
            if ((100 > responseCode || responseCode >= 200) && responseCode != 204 && responseCode != 304) {
                // The connection stays open so the body can be read
                isEmpty = false
                val list: ArrayList<HttpHeader> = flattenHeaders(connection.getHeaderFields())
                val contentLength = connection.getContentLength()
                return HttpResponse(responseCode, list, contentLength, ConnectionBody(connection))
            }
            val contentLength = -1
            return HttpResponse(responseCode, flattenHeaders(connection.getHeaderFields()), contentLength, null)

        } finally {
            // Disconnects unless a body was handed out, which includes every case where an
            // exception was thrown before that point.
            if (isEmpty) {
                connection.disconnect()
            }
        }
    }
}
