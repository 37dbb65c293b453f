package com.fenletia.elite.teleprompter.Dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.File;

import dropboxlocal.LocalDropboxRequestor;

/**
 * Holds the one Dropbox client of the app, made from the access token that DropboxActivity keeps.
 */
public class DropboxClientFactory {
    /**
     * The one setting that picks the server: when this system property names a folder, every
     * Dropbox call is answered by LocalDropboxRequestor from that folder instead of the Dropbox
     * servers.
     */
    public static final String LOCAL_FOLDER_PROPERTY = "dropbox.local.folder";

    /**
     * Null until init runs; getClient throws until then.
     */
    private static DbxClientV2 sDbxClient;

    /**
     * A new client is made on every call, so a token granted later replaces the old one.
     */
    public static void init(String accessToken) {
        sDbxClient = new DbxClientV2(requestConfig(), accessToken);
    }

    public static DbxClientV2 getClient() {
        if (sDbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }

    /**
     * Used both for the client and for the sign-in, so both go through the same requestor.
     */
    static DbxRequestConfig requestConfig() {
        return DbxRequestConfig.newBuilder("EliteTeleprompter")
                .withHttpRequestor(httpRequestor())
                .build();
    }

    private static HttpRequestor httpRequestor() {
        String localFolder = System.getProperty(LOCAL_FOLDER_PROPERTY);
        // An empty property counts as unset, and the Dropbox servers are used.
        if (localFolder != null && !localFolder.isEmpty()) {
            return new LocalDropboxRequestor(new File(localFolder));
        }
        return StandardHttpRequestor.INSTANCE;
    }
}
