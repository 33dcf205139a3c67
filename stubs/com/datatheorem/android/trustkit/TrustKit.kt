// Stand-in for TrustKit (the served one refuses this app's host): initializeWithNetworkSecurityConfiguration
// reads each domain's pins from res/xml/network_security_config.xml; getSSLSocketFactory checks them.
package com.datatheorem.android.trustkit

import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import org.xmlpull.v1.XmlPullParser
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

class TrustKit private constructor(private val context: Context, private val pins: Map<String, Set<String>>) {

    fun getSSLSocketFactory(host: String): SSLSocketFactory {
        val system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }.trustManagers[0] as X509TrustManager
        val pinning = object : X509TrustManager by system {
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                system.checkServerTrusted(chain, authType)
                // Only an exact host match gets pins here; TrustKit also honours
                // includeSubdomains, pin-set expiration and its enforcePinning setting, none of
                // which this stub reads.
                val hostPins = pins[host] ?: return
                val keys = chain.map {
                    Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(it.publicKey.encoded), Base64.NO_WRAP)
                }
                if (keys.none { it in hostPins }) {
                    // Failures are only broadcast locally here; TrustKit also posts reports to any
                    // report URI its configuration names.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                        Intent("com.datatheorem.android.trustkit.reporting.BackgroundReporter:REPORT_VALIDATION_EVENT")
                            .putExtra("report", "$host served $keys, pinned $hostPins"))
                    throw CertificateException("Pin verification failed for $host")
                }
            }
        }
        return SSLContext.getInstance("TLS").apply { init(null, arrayOf(pinning), null) }.socketFactory
    }

    companion object {
        private lateinit var instance: TrustKit

        fun initializeWithNetworkSecurityConfiguration(context: Context): TrustKit {
            val app = context.applicationContext
            val parser = app.resources.getXml(app.resources.getIdentifier("network_security_config", "xml", app.packageName))
            val pins = HashMap<String, MutableSet<String>>()
            var domainPins = HashSet<String>()
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "domain-config" -> domainPins = HashSet()
                    "domain" -> pins[parser.nextText().trim()] = domainPins
                    "pin" -> domainPins += parser.nextText().trim()
                }
            }
            return TrustKit(app, pins).also { instance = it }
        }

        fun getInstance() = instance
    }
}
