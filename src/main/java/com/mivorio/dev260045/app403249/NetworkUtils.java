/*
 * Static network helpers: resolving a possibly relative media URL against a base, classifying the
 * active connection, and probing a URL with an HTTP HEAD request. Failures are logged and turned
 * into an empty string or false rather than thrown. isNetworkUsable and getActiveNetworkInfo need
 * a Context that supplies the connectivity service.
 */
package com.mivorio.dev260045.app403249;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

public final class NetworkUtils {
    /**
     * Makes the {@link URI#resolve(URI)} method more safe.
     */
	public static String resolveUrl(String url, String baseUrl) {
		String resolved = "";

		if (url != null) {
            // Absolute http, https or rtsp URLs are returned unchanged; each length test keeps its
            // substring in range, so a string such as "http" yields no exception.
            if (url.length() > 4 && "http:".equalsIgnoreCase(url.substring(0, 5)) ||
                    url.length() > 5 && "https:".equalsIgnoreCase(url.substring(0, 6)) ||
                    url.length() > 4 && "rtsp:".equalsIgnoreCase(url.substring(0, 5))) {
                resolved = url;
            } else {
                try {
                    URI baseUri = new URI(baseUrl);
                    URI relativeUri = new URI(url);
                    URI resolvedUri = baseUri.resolve(relativeUri);
                    if (resolvedUri != null) {
                        resolved = resolvedUri.toString();
                        if (!URLUtil.isValidUrl(resolved)) {
                            resolved = "";
                        }
                    }
                } catch (URISyntaxException uriEx) {
                    uriEx.printStackTrace();
                    resolved = "";
                }
            }
		}

		return resolved;
	}

	/**
	 * True only when connected over a network other than a non-roaming Wi-Fi or Ethernet one.
	 */
	public static boolean isNetworkUsable(Context context) {
		final NetworkInfo info = getActiveNetworkInfo(context);
		// Roaming makes even Wi-Fi or Ethernet count as metered, so a connected roaming Wi-Fi
		// network makes the method return true.
		final boolean unmetered = info != null &&
			 !info.isRoaming() &&
		   (info.getType() == ConnectivityManager.TYPE_ETHERNET || info.getType() == ConnectivityManager.TYPE_WIFI);
		if (!unmetered) {
			final NetworkInfo current = getActiveNetworkInfo(context);
			return current != null && current.isConnected();
			}
		return false;
		}

    /**
     * True only when a HEAD request gets status 200; any other status or any of the caught
     * exceptions gives false, and the connection is disconnected either way.
     */
    public static boolean isUrlReachable(String url) {
        boolean reachable = false;

        if (url != null && url.length() > 0) {
            try {
                URI uri = new URI(url);
                HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();

                try {
                    connection.setRequestMethod("HEAD");
                    reachable = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                } finally {
                    connection.disconnect();
                }
            } catch (URISyntaxException exUri) {
                exUri.printStackTrace();
            } catch (MalformedURLException exUrl) {
                exUrl.printStackTrace();
            } catch (IOException exIO) {
                exIO.printStackTrace();
            } catch (IllegalArgumentException exArg) {
                exArg.printStackTrace();
            }
        }

        return reachable;
    }

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		return ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		}
	}
