/*
 * Validates server certificate chains for TLS connections. It first checks the leaf certificate's
 * validity period, then defers to the platform's default X509TrustManager. That default manager is
 * looked up once in the constructor and reused for every check.
 */
package sg.com.velnelio.mystorage.android.cloud.util;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager that checks the server certificate's validity and
 * its chain against the system trust store.
 */
public class MyX509TrustManager implements X509TrustManager 
{
	private final X509TrustManager defaultTrustManager;

	public MyX509TrustManager()
	{
		defaultTrustManager = findDefaultTrustManager();
	}

	private static X509TrustManager findDefaultTrustManager()
	{
		try
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the system's default trust store.
			factory.init((KeyStore) null);

			// The first X509TrustManager among the factory's managers is used; if there is none,
			// construction fails with IllegalStateException.
			for (TrustManager trustManager : factory.getTrustManagers())
			{
				if (trustManager instanceof X509TrustManager)
				{
					return (X509TrustManager) trustManager;
				}
			}
		} catch (Exception e)
		{
			throw new IllegalStateException(e);
		}

		throw new IllegalStateException("No default X509TrustManager found.");
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) 
	{
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException 
	{
		if (chain.length <= 0)
		{
			return;
		}

		System.out.println("cert: " + chain[0].toString() + ", authType: " + authType);

		try
		{
			// checkValidity fails when the current time is outside the certificate's notBefore to
			// notAfter range; the original exception is not attached to the CertificateException
			// thrown below.
			chain[0].checkValidity();
			
		} catch (Exception e)
		{
			throw new CertificateException("Certificate not valid or trusted.");
		} 

		// Chain building and signature checks against the trust store happen here, and their
		// failures propagate as CertificateException.
		defaultTrustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return null;
	}
}
