/*
 * Local replacement of the Dropbox API servers (not the real Dropbox service, and no code of it):
 * an HttpRequestor for dropbox-core-sdk that answers, from a folder on this machine, the calls
 * this app makes: users/get_current_account, files/list_folder and files/download. The folder's
 * files and sub-folders are the account's Dropbox; names match case-insensitively like Dropbox
 * paths. The token is not checked. DropboxClientFactory uses it when the system property
 * "dropbox.local.folder" names that folder.
 */
package dropboxlocal;

import com.dropbox.core.http.HttpRequestor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public class LocalDropboxRequestor extends HttpRequestor {
    private final File root;

    public LocalDropboxRequestor(File root) {
        this.root = root;
    }

    /** The app's calls are all POSTs. */
    @Override
    public Response doGet(String url, Iterable<Header> headers) {
        throw new UnsupportedOperationException(url);
    }

    @Override
    public Uploader startPost(String url, Iterable<Header> headers) {
        return new LocalUploader(url, headers);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) {
        throw new UnsupportedOperationException(url);
    }

    /** Collects the request body; finish() hands it to the local server. */
    private class LocalUploader extends Uploader {
        private final String url;
        private final Iterable<Header> headers;
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        LocalUploader(String url, Iterable<Header> headers) {
            this.url = url;
            this.headers = headers;
        }

        @Override
        public OutputStream getBody() {
            return body;
        }

        @Override
        public void close() {
        }

        @Override
        public void abort() {
            body.reset();
        }

        @Override
        public Response finish() throws IOException {
            return answer(url, headers, body.toByteArray());
        }
    }

    private Response answer(String url, Iterable<Header> headers, byte[] body) throws IOException {
        Map<String, String> requestHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Header header : headers) {
            requestHeaders.put(header.getKey(), header.getValue());
        }
        String route = URI.create(url).getPath().replaceFirst("^/2/", "");
        try {
            switch (route) {
                case "users/get_current_account":
                    return json(200, account());
                case "files/list_folder":
                    return listFolder(new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("path"));
                case "files/download":
                    return download(new JSONObject(requestHeaders.get("Dropbox-API-Arg")).getString("path"));
                default:
                    return new Response(400, new ByteArrayInputStream(("Unknown API function: " + route)
                            .getBytes(StandardCharsets.UTF_8)), headers("text/plain; charset=utf-8"));
            }
        } catch (JSONException e) {
            return new Response(400, new ByteArrayInputStream(("Bad request: " + e.getMessage())
                    .getBytes(StandardCharsets.UTF_8)), headers("text/plain; charset=utf-8"));
        }
    }

    private Response listFolder(String path) throws JSONException {
        File folder = resolve(path);
        if (folder == null) {
            return notFound();
        }
        JSONArray entries = new JSONArray();
        File[] children = folder.listFiles();
        // A path naming a file gives listFiles() null, so this answers with an empty listing,
        // whereas Dropbox answers list_folder on a file with the path/not_folder error.
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                entries.put(metadata(child, path + "/" + child.getName()));
            }
        }
        JSONObject result = new JSONObject();
        result.put("entries", entries);
        // Every entry comes back in one answer with has_more false, unlike Dropbox, which may
        // split a large folder into pages; this cursor leads nowhere here, since
        // list_folder/continue is not among the answered routes.
        result.put("cursor", "local:" + path.toLowerCase(Locale.ROOT));
        result.put("has_more", false);
        return json(200, result);
    }

    private Response download(String path) throws IOException, JSONException {
        File file = resolve(path);
        if (file == null) {
            return notFound();
        }
        Map<String, List<String>> responseHeaders = headers("application/octet-stream");
        responseHeaders.put("Dropbox-API-Result", Collections.singletonList(metadata(file, path).toString()));
        // A folder path makes readAllBytes throw an IOException here, where Dropbox answers a
        // download of a folder with the path/not_file error.
        return new Response(200, new ByteArrayInputStream(Files.readAllBytes(file.toPath())), responseHeaders);
    }

    /** The file under the root for a Dropbox path ("" is the root), or null when there is none. */
    private File resolve(String path) {
        // Empty segments are skipped, so "/" and a path without a leading slash both resolve here,
        // though Dropbox rejects both and names the root only by "".
        File current = root;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            File match = null;
            File[] children = current.listFiles();
            if (children != null) {
                for (File child : children) {
                    // If local names differ only in case, the last one listed wins; Dropbox cannot
                    // hold such a pair, since it keeps one entry per case-folded path.
                    if (child.getName().equalsIgnoreCase(segment)) {
                        match = child;
                    }
                }
            }
            if (match == null) {
                return null;
            }
            current = match;
        }
        return current.exists() ? current : null;
    }

    private JSONObject metadata(File file, String displayPath) throws JSONException {
        String lowerPath = displayPath.toLowerCase(Locale.ROOT);
        JSONObject metadata = new JSONObject();
        metadata.put(".tag", file.isDirectory() ? "folder" : "file");
        metadata.put("name", file.getName());
        metadata.put("id", "id:" + Integer.toHexString(lowerPath.hashCode()));
        metadata.put("path_lower", lowerPath);
        metadata.put("path_display", displayPath);
        if (file.isFile()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = format.format(new Date(file.lastModified()));
            metadata.put("client_modified", modified);
            metadata.put("server_modified", modified);
            metadata.put("rev", String.format(Locale.US, "%016x", file.lastModified()));
            metadata.put("size", file.length());
        }
        return metadata;
    }

    /** The one local account that owns the folder. */
    private JSONObject account() throws JSONException {
        JSONObject name = new JSONObject();
        name.put("given_name", "Local");
        name.put("surname", "User");
        name.put("familiar_name", "Local");
        name.put("display_name", "Local User");
        name.put("abbreviated_name", "LU");
        JSONObject account = new JSONObject();
        account.put("account_id", "dbid:local-folder-account-00000000000000");
        account.put("name", name);
        account.put("email", "local.user@localhost");
        account.put("email_verified", true);
        account.put("disabled", false);
        account.put("locale", "en");
        account.put("referral_link", "https://localhost/referrals/local");
        account.put("is_paired", false);
        account.put("account_type", new JSONObject().put(".tag", "basic"));
        account.put("root_info", new JSONObject().put(".tag", "user")
                .put("root_namespace_id", "1").put("home_namespace_id", "1"));
        return account;
    }

    /** The route error Dropbox sends for a missing path. */
    private Response notFound() throws JSONException {
        JSONObject error = new JSONObject().put(".tag", "path")
                .put("path", new JSONObject().put(".tag", "not_found"));
        return json(409, new JSONObject().put("error_summary", "path/not_found/").put("error", error));
    }

    private Response json(int status, JSONObject body) {
        return new Response(status, new ByteArrayInputStream(body.toString().getBytes(StandardCharsets.UTF_8)),
                headers("application/json"));
    }

    private Map<String, List<String>> headers(String contentType) {
        Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        headers.put("Content-Type", Collections.singletonList(contentType));
        return headers;
    }
}
