/*
 * Hosts the Flutter UI and answers three calls on the "flutter.native/helper" method channel: it
 * fetches the Firebase instance-ID token, runs the signature-and-installer check in the companion
 * object, and reports whether an HTTPS request through TrustKit's socket factory succeeded. Each
 * call replies through the MethodChannel.Result it was given. The token reply comes from a
 * Firebase listener and the pinning reply from the AsyncTask's onPostExecute, so both arrive after
 * the handler has returned. onCreate sets up TrustKit and the channel handler, and the download
 * task later uses that TrustKit instance.
 */
package org.synorel.toeflmobile

import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.AsyncTask
import android.os.Bundle
import android.util.Base64
import android.view.WindowManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.datatheorem.android.trustkit.TrustKit
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import io.flutter.app.FlutterActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.security.MessageDigest
import javax.net.ssl.HttpsURLConnection

class MainActivity: FlutterActivity() {
    private val CHANNEL = "flutter.native/helper"
    private var deviceToken:String  = ""
    private lateinit var pinningFailureReportBroadcastReceiver: PinningFailureReportBroadcastReceiver

    companion object {
        const val DEBUG_TAG: String = "TrustKit-Lib"
        /**
         * Returns false in two cases: when any exception is thrown, or when the Base64 SHA digest
         * of the first signing certificate contains the text decryptGcm yields and the installer
         * package name contains "com.android.vending". It returns true when the signatures array
         * is empty or when either of those two tests fails. A null installer name is treated as an
         * empty string, so it fails the installer test.
         */
        fun checkAppSignature(context: Context): Boolean {
            try {
//          getting encryption keys
                val keyphrase: ByteArray  = AESUtils.getRawKey()
                var signatures: Array<Signature>
                val encryptedKey: AESUtils.Ciphertext = AESUtils.encryptGcm("YjYH6KTMoc3G1Y0P+CKVdc+tX20=".toByteArray(Charsets.UTF_8), keyphrase)

                // The !! throws NullPointerException on a null array, and the catch below turns
                // that into false.
                signatures = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures!!
                if (signatures.size > 0){
                    var signature: Signature = signatures[0]
                    val md: MessageDigest = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())
                    // Compare the current signature to the expected one and check the installer.
                    val signatureString = Base64.encodeToString(md.digest(), Base64.DEFAULT)
                    // Base64.DEFAULT ends the encoded digest with a newline, which is one reason
                    // contains is used instead of equals.
                    if (signatureString.contains(AESUtils.decryptGcm(encryptedKey, keyphrase).toString(Charsets.UTF_8)) && (context.packageManager.getInstallerPackageName(context.packageName)?: "").contains("com.android.vending")){
                        return false
                    }
                }
                return true
            } catch (e: Exception) {
                return false
            }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and screen recording of this window.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        GeneratedPluginRegistrant.registerWith(this)
        // A failed initialization is swallowed, so the activity still starts.
        try {
            TrustKit.initializeWithNetworkSecurityConfiguration(this)
        } catch (exception: Exception){

        }



        MethodChannel(flutterView, CHANNEL).setMethodCallHandler {
            // Note: this method is invoked on the main thread.
            call,result ->
            if (call.method == "getDeviceToken"){
                // The handler returns before Firebase answers, and only these listeners reply. A
                // failure replies with error code "UNAVAILABLE" and the exception's message.
                FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                    override fun onSuccess(instanceIdResult: InstanceIdResult) {
                        // The token is also kept in deviceToken.
                        deviceToken = instanceIdResult.token
                        result.success(deviceToken)
                    }
                }).addOnFailureListener { result.error("UNAVAILABLE", it.message, null) }

            }

            else if (call.method == "checkAppSignature"){
                val signatureResult: Boolean = checkAppSignature(applicationContext)
                result.success(signatureResult)
            }
            else if (call.method == "getSslPinningResult") {

                // Start downloading a webpage to trigger the SSL connection
                // The pinning result is reported once the connection attempt has finished
                val downloadTask = DownloadWebpageTask()
                downloadTask.pendingResult = result
                downloadTask.execute("https://m.app.example/login/login.html")

                // Each getSslPinningResult call creates and registers a new receiver for
                // TrustKit's validation-event broadcast, and the field keeps only the latest one.
                pinningFailureReportBroadcastReceiver = PinningFailureReportBroadcastReceiver()

                val intentFilter = IntentFilter("com.datatheorem.android.trustkit.reporting.BackgroundReporter:REPORT_VALIDATION_EVENT")
                LocalBroadcastManager.getInstance(applicationContext).registerReceiver(pinningFailureReportBroadcastReceiver, intentFilter)
            }
            else{
                // Any other method name gets notImplemented, so the Dart side receives a
                // MissingPluginException.
                result.notImplemented()
            }
        }


    }

    override fun onDestroy(){
        super.onDestroy()
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute runs on the main thread, where the
     * stored Result is answered.
     */
    private inner class DownloadWebpageTask : AsyncTask<String, Void, String>() {

        var pendingResult: MethodChannel.Result? = null
        private var sslPinningResult: Boolean = false

        /**
         * sslPinningResult becomes true when the connection opens and closes without an exception.
         * An SSL handshake failure is an SSLException, a subclass of IOException, so it ends up in
         * the false branch.
         */
        override fun doInBackground(vararg urls: String): String {
            try {
                val url: URL = URL(urls[0])
                val httpsConn: HttpsURLConnection = url.openConnection() as HttpsURLConnection
                // Configure our custom SSL Pinning policy
                httpsConn.sslSocketFactory = TrustKit.getInstance().getSSLSocketFactory(url.host)

                // Getting inputStream forces the connection and the TLS handshake. The body is
                // never read.
                httpsConn.inputStream.close()

            } catch (e: MalformedURLException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
                sslPinningResult = false
                return "Connection Failure"
            }
            sslPinningResult = true
            return "Connection Successfull"
        }

        /**
         * The returned string is ignored and the boolean field is what goes back to Dart. Clearing
         * pendingResult prevents a second reply.
         */
        override fun onPostExecute(result: String) {
            pendingResult?.success(sslPinningResult)
            pendingResult = null
        }

    }

}
