package com.fenletia.elite.teleprompter.Dropbox;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.dropbox.core.android.Auth;
import com.fenletia.elite.teleprompter.Storage.PrefManager;

import java.util.List;

/**
 * Base of the screens that talk to Dropbox. Once a token is there (kept in PrefManager, or newly
 * granted by the Dropbox sign-in), every resume sets up DropboxClientFactory and calls loadData.
 */
public abstract class DropboxActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // A stored token wins; Auth is asked only when none is stored.
        PrefManager prefManager = new PrefManager(this);
        String accessToken = prefManager.getAccessToken();
        if (accessToken == null) {
            // The sign-in screen leaves its result with Auth; it is null until a token is granted.
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                // Stored so later resumes do not depend on Auth still holding the token.
                prefManager.setAccessToken(accessToken);
            }
        }
        // Without a token, loadData is not called and the client is left as it was.
        if (accessToken != null) {
            DropboxClientFactory.init(accessToken);
            loadData();
        }
    }

    protected abstract void loadData();

    /**
     * Looks only at the stored token, not at one Auth holds that has not been saved yet.
     */
    protected boolean hasToken() {
        return new PrefManager(this).getAccessToken() != null;
    }

    /**
     * Starts the Dropbox sign-in (OAuth2 with PKCE) for the given scopes; null asks for the scopes
     * set up for the app key.
     */
    public static void startOAuth2Authentication(Context context, String app_key, List<String> scope) {
        Auth.startOAuth2PKCE(context, app_key, DropboxClientFactory.requestConfig(), scope);
    }
}
