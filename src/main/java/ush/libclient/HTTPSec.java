/*
 * Builds a TLS SSLContext whose trust managers accept only the CA certificates given to it, read
 * from an embedded PEM string, a stream, a PEM file, a certificate bundle, or a PKCS12 file that
 * can also supply a client key. getInstance lazily creates a single shared instance and seeds it
 * from the embedded caCert. Each init method first clears context, sets it again only when every
 * step succeeds, and on a caught exception stores a message in resultError. Callers check isInited
 * and getError before using getContext.
 */
package ush.libclient;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HTTPSec {
		
	/**
	 * Holds the message of the last failing init call, prefixed with the exception class name;
	 * success paths never reset it, so it can still hold an old message while isInited is true.
	 */
	private String resultError;
    /**
     * Null means no usable TLS setup: every init method nulls it first and assigns it only after
     * the whole chain succeeds.
     */
    private SSLContext context;
    
	private static HTTPSec httpsec = null;

    private HTTPSec() {
    }
    
	/**
	 * The first call builds the instance and loads the embedded CA; if that load fails the
	 * instance is still returned, so callers must test isInited. Later calls return the same
	 * object, whose context any later init call may have replaced.
	 */
	public static HTTPSec getInstance() {
    	if (httpsec==null) {
    		httpsec = new HTTPSec();
    		httpsec.initFromString(caCert);
    	}    		    
		return httpsec;
	}
	
	// load CA certificate(s) from a stream
	
	public void initFromStream(InputStream certIn) {
        // Clearing first means a failure partway through never leaves the context from an earlier
        // call in place.
        context = null;
        try {
        	// load CA certificate(s)
        	Certificate ca;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
    		try {
    			// generateCertificate reads only the first certificate, so any further
    			// certificates in the stream are ignored; the finally closes the stream whether
    			// parsing succeeds or fails, so this method owns the stream it is given.
    			ca = cf.generateCertificate(certIn);
    		} finally {
    			certIn.close();
    		}   		
    		// create a local KeyStore with CA certificate(s)
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream and password creates an empty store; setCertificateEntry
            // on a store that was never loaded would throw KeyStoreException.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            // create a TrustManager for our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            // The resulting trust managers accept only chains ending in certificates from this
            // store, not the platform's default CAs.
            tmf.init(keyStore);
            // create the SSLContext for our CA certificates
            context = SSLContext.getInstance("TLS");
            // create a SSLContext with the TrustManager
            context.init(null, tmf.getTrustManagers(), null);
            return;
        } catch (KeyStoreException e) {
        	resultError = "KeyStoreException: "+e.getMessage();
        } catch (NoSuchAlgorithmException e) {
        	resultError = "NoSuchAlgorithmException: "+e.getMessage();
        } catch (KeyManagementException e) {
        	resultError = "KeyManagementException: "+e.getMessage();
		} catch (CertificateException e) {
			resultError = "CertificateException: "+e.getMessage();
		} catch (IOException e) {
			resultError = "IOException: "+e.getMessage();
		}
        // Reached only through one of the catch blocks above.
        context = null;
	}
	
	// load CA certificate(s) from a string
	
	public void initFromString(String str) {
        context = null;
		// getBytes uses the platform default charset, which is fine for ASCII PEM text; a null str
		// throws NullPointerException, which nothing here catches.
		InputStream certIn = new ByteArrayInputStream(str.getBytes());
        initFromStream(certIn);
	}

	// load CA certificate(s) from a file

	public void initFromFile(String caFile) {
        context = null;
		try {
			InputStream certIn = new BufferedInputStream(new FileInputStream(caFile));
	        // initFromStream closes this stream itself; a missing file raises
	        // FileNotFoundException, a subclass of IOException, and is recorded below.
	        initFromStream(certIn);
		} catch (IOException e) {
			resultError = "IOException: "+e.getMessage();
		}
	}

	// load CA certificate(s) and Client certificate(s) from a PKCS12 file
	
	public void initFromFileBundle_PKCS12(String caFile) {
        context = null;
		try {
			KeyStore keyStore = KeyStore.getInstance("pkcs12");
			
			FileInputStream fis = new FileInputStream(caFile);
			// The store is read with a null password, and its private keys are later recovered
			// with a null password too.
			keyStore.load(fis, null);
			fis.close();

			Log.d(TAG, "Cert count: "+keyStore.size());
			Enumeration<String> list = keyStore.aliases();
			
			int cnt = 0;
			// The loop only logs and counts entries; the TrustManagerFactory and KeyManagerFactory
			// below read the store directly.
			while (list.hasMoreElements()) {
				String alias = list.nextElement();
				X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
				Log.d(TAG, "Alias: "+alias+", Certificate: "+cert.getSubjectDN());
				cnt++;
			}
			Log.d(TAG, "Alias count: "+cnt);

			// With zero aliases context stays null and resultError is left unchanged, so getError
			// may return null or an older message.
			if (cnt>0) {
	            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
	            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
	            tmf.init(keyStore);
	            // create a KeyManager for the client certificate(s)
	            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
	            // Keys are recovered with a null password; keys protected by a password throw
	            // UnrecoverableKeyException.
	            kmf.init(keyStore, null);
	            // create the SSLContext for our CA certificates
	            context = SSLContext.getInstance("TLS");
	            // create a SSLContext with the KeyManager and the TrustManager
	            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
	            // This context presents the store's client key and trusts the store's
	            // certificates.
	            return;
			}
        } catch (KeyStoreException e) {
        	resultError = "KeyStoreException: "+e.getMessage();
        } catch (NoSuchAlgorithmException e) {
        	resultError = "NoSuchAlgorithmException: "+e.getMessage();
        } catch (UnrecoverableKeyException e) {
        	resultError = "UnrecoverableKeyException: "+e.getMessage();
        } catch (KeyManagementException e) {
        	resultError = "KeyManagementException: "+e.getMessage();
		} catch (CertificateException e) {
			resultError = "CertificateException: "+e.getMessage();
		} catch (IOException e) {
			resultError = "IOException: "+e.getMessage();
		}
		context = null;
	}
	
	// load CA certificate(s) from a bundle file
	
	public void initFromFileBundle(String caFile) {
        context = null;
		try {
        	// load CA certificate(s)
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream certIn = new BufferedInputStream(new FileInputStream(caFile));
			Collection<? extends Certificate> certs;
			try {
				// Unlike initFromStream, this reads every certificate in the file, for example
				// three PEM blocks yield three certificates.
				certs = cf.generateCertificates(certIn);
			} finally {
				certIn.close();
			}		
    		// create a local KeyStore with CA certificate(s)
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            keyStore.load(null, null);
            int cnt = 0;
            for (Certificate ca: certs) {
            	Log.d(TAG, "Certificate        : "+((X509Certificate) ca).getSubjectX500Principal().getName());
            	// Aliases are numbered by position, so three certificates become ca0, ca1 and ca2
            	// and none overwrites another, as a shared alias would; the cast above holds
            	// because the factory is X.509.
            	keyStore.setCertificateEntry("ca"+cnt, ca);
            	cnt++;
            }
            // create a TrustManager for our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            // create the SSLContext for our CA certificates
            context = SSLContext.getInstance("TLS");
            // create a SSLContext with the TrustManager
            context.init(null, tmf.getTrustManagers(), null);
            return;
        } catch (KeyStoreException e) {
        	resultError = "KeyStoreException: "+e.getMessage();
        } catch (NoSuchAlgorithmException e) {
        	resultError = "NoSuchAlgorithmException: "+e.getMessage();
        } catch (KeyManagementException e) {
        	resultError = "KeyManagementException: "+e.getMessage();
		} catch (CertificateException e) {
			resultError = "CertificateException: "+e.getMessage();
		} catch (IOException e) {
			resultError = "IOException: "+e.getMessage();
		}
        context = null;
	}

	/**
	 * True only when the most recent init call succeeded.
	 */
	public boolean isInited() {
		return context != null;
	}

	public SSLContext getContext() {
		return context;
	}
	
	public String getError() {
		return resultError;
	}

	private static final String TAG = HTTPSec.class.getSimpleName();

	/**
	 * PEM text used by getInstance; the newlines after the BEGIN line and before the END line
	 * separate the headers from the base64 body.
	 */
	private static final String caCert =
			"-----BEGIN CERTIFICATE-----\n" +
			"MIIDNzCCAh+gAwIBAgIJALK1hpADKASBMA0GCSqGSIb3DQEBBQUAMDIxCzAJBgNVBAYTAlVBMQ0w" +
			"CwYDVQQHDARLeWl2MRQwEgYDVQQKDAtVU0ggTHRkLiBDQTAeFw0xNTAyMDUxMTUwMTdaFw00MjA2" +
			"MjMxMTUwMTdaMDIxCzAJBgNVBAYTAlVBMQ0wCwYDVQQHDARLeWl2MRQwEgYDVQQKDAtVU0ggTHRk" +
			"LiBDQTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBANgoeKWvBVtV9Rk/ty7nk/eF0VAV" +
			"35SwrDI1pfd9SHSYWPweerr7nu0alDLWdsQO1fm2TJPl9BzjPHA1lBdMaUzoDHwtr1+PS/Zxz5Dj" +
			"YsZnuyDfC3vuc6kSyP1dcLC7sxwXDJlsTSuajVjP4NCDbpf+W5+cju1nY6gOVRdb4Itr+rDkS7wq" +
			"6mVIPTB6x1dTDwnLPNMxUIJnMBtBssR599HFtd3dG5ohlYdwtCdTaFlbJg4QyPFyhcPo1n/oluET" +
			"ieLi+wtFvq25AfWnfUlf/3z/oGQXisBHP3jJU4+xSL2x6awBida2TEQqjp7+1oI8QpzvNqBdt/Hh" +
			"/pH+Qcq0Cp8CAwEAAaNQME4wHQYDVR0OBBYEFN9NxxOgd3alz8D+FlOGFdrCGIj4MB8GA1UdIwQY" +
			"MBaAFN9NxxOgd3alz8D+FlOGFdrCGIj4MAwGA1UdEwQFMAMBAf8wDQYJKoZIhvcNAQEFBQADggEB" +
			"AKgzhBC/8z4sL324Or17Y254IQaXvvqYoN8pg86wBMq4IWVKLpq11nJ+uMtQVCu8Ui/HoU2O5nqV" +
			"f95Mxa8kpVspihG68rl3eENhJhTAGXXtN7V1mkchB5esrbTIkYK+Y21j6lpTjTMtGPkyyGzCXG/e" +
			"nHbaNiy1uNaqbTNvWL2w47o5PSC3WJSFcjs3XwyHGg+asDtE8+FHHlE/3t6aGOcbW8LT7A76PmRc" +
			"Z+NhevnMoPyYBMEsK1HiU0dn5YaKc+nZD9LBGmB3fK7RshfuKyJ3GRcGlPTBZvsajCkAM5mTYR5R" +
			"q0SXzGgC8ps+hGbZ8n4akOLERpZJBPbIpoVrx/Y=" +
			"\n-----END CERTIFICATE-----";
}
