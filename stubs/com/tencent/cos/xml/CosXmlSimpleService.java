// Stands in for the Tencent COS service (com.tencent.cos.xml.CosXmlSimpleService; no registry serves the
// COS SDK): puts a file into a bucket with one plain HTTP PUT to the address CosXmlServiceConfig builds,
// signed as COS signs requests (q-sign-algorithm=sha1) with the provider's temporary credentials.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The request, for object "key" of bucket "b" from a file of n bytes:
 * <pre>
 * PUT &lt;object URL&gt;
 * Content-Type: &lt;type guessed from the file name, else application/octet-stream&gt;
 * Content-Length: n
 * Authorization: q-sign-algorithm=sha1&amp;q-ak=&lt;SecretId&gt;&amp;q-sign-time=&lt;KeyTime&gt;&amp;q-key-time=&lt;KeyTime&gt;
 *                &amp;q-header-list=content-length;content-type;host&amp;q-url-param-list=&amp;q-signature=&lt;sig&gt;
 * x-cos-security-token: &lt;session token&gt;
 * &lt;the file's bytes&gt;
 * </pre>
 * sig = HMAC-SHA1(SignKey, "sha1\n" + KeyTime + "\n" + SHA1(HttpString) + "\n"), HttpString =
 * "put\n" + path + "\n\n" + "content-length=n&amp;content-type=..&amp;host=..\n" (values URL-encoded),
 * SignKey = HMAC-SHA1(SecretKey, KeyTime), all hex. A 2xx reply is success; any other status fails
 * with the Code and Message of COS's XML error body when there is one.
 */
public class CosXmlSimpleService {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final Pattern CODE = Pattern.compile("<Code>(.*?)</Code>", Pattern.DOTALL);
    private static final Pattern MESSAGE = Pattern.compile("<Message>(.*?)</Message>", Pattern.DOTALL);

    private final CosXmlServiceConfig config;
    private final BasicLifecycleCredentialProvider credentialProvider;

    /**
     * The Context argument is neither kept nor used in this stub, whereas the COS SDK's
     * constructor uses it to set up its own client.
     */
    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    /** Puts the request's file; blocks until the storage has answered. */
    public CosXmlResult putObject(CosXmlRequest request) throws CosXmlClientException, CosXmlServiceException {
        File file = new File(request.getSrcPath());
        if (!file.isFile() || !file.canRead()) {
            throw new CosXmlClientException(CosXmlClientException.SOURCE_NOT_FOUND,
                    "upload file does not exist: " + file, null);
        }
        QCloudLifecycleCredentials credentials;
        try {
            credentials = credentialProvider.getCredentials();
        } catch (QCloudClientException e) {
            throw new CosXmlClientException(CosXmlClientException.INVALID_CREDENTIALS, e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new CosXmlClientException(CosXmlClientException.INVALID_CREDENTIALS, String.valueOf(e), e);
        }

        String objectUrl;
        URL url;
        try {
            objectUrl = config.getObjectUrl(request.getBucket(), request.getCosPath());
            url = new URL(objectUrl);
        } catch (IOException | RuntimeException e) {
            throw new CosXmlClientException(CosXmlClientException.IO_ERROR, "bad object address: " + e.getMessage(), e);
        }
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        long length = file.length();
        String host = url.getPort() == -1 ? url.getHost() : url.getHost() + ":" + url.getPort();

        HttpURLConnection connection = null;
        try {
            String path = new URI(objectUrl).getPath();
            String authorization = authorization(credentials, "put", path, length, contentType, host);

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(length);
            connection.setRequestProperty("Content-Type", contentType);
            connection.setRequestProperty("Authorization", authorization);
            if (credentials instanceof SessionQCloudCredentials
                    && ((SessionQCloudCredentials) credentials).getToken() != null) {
                connection.setRequestProperty("x-cos-security-token", ((SessionQCloudCredentials) credentials).getToken());
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            int status = connection.getResponseCode();
            String reason = connection.getResponseMessage();
            if (status >= 200 && status < 300) {
                readAll(connection.getInputStream());
                return new CosXmlResult(status, reason, objectUrl);
            }
            String body = new String(readAll(connection.getErrorStream()), StandardCharsets.UTF_8);
            String message = find(MESSAGE, body);
            // This stub reads only Code and Message from COS's XML error body. The COS SDK's
            // service exception also carries other fields of that body, such as RequestId, which
            // stay unset here.
            throw new CosXmlServiceException(status, find(CODE, body), message != null ? message : reason);
        } catch (IOException e) {
            throw new CosXmlClientException(CosXmlClientException.IO_ERROR, String.valueOf(e.getMessage()), e);
        } catch (java.net.URISyntaxException e) {
            throw new CosXmlClientException(CosXmlClientException.IO_ERROR, "bad object address: " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String authorization(QCloudLifecycleCredentials credentials, String method, String path,
                                        long length, String contentType, String host) {
        String keyTime = credentials.getKeyTime();
        String headers = "content-length=" + encode(String.valueOf(length))
                + "&content-type=" + encode(contentType)
                + "&host=" + encode(host);
        String httpString = method + "\n" + path + "\n" + "" + "\n" + headers + "\n";
        String stringToSign = "sha1\n" + keyTime + "\n" + sha1Hex(httpString) + "\n";
        String signature = SessionQCloudCredentials.hmacSha1Hex(credentials.getSignKey(), stringToSign);
        return "q-sign-algorithm=sha1"
                + "&q-ak=" + credentials.getSecretId()
                + "&q-sign-time=" + keyTime
                + "&q-key-time=" + keyTime
                + "&q-header-list=content-length;content-type;host"
                + "&q-url-param-list="
                + "&q-signature=" + signature;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha1Hex(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String find(Pattern pattern, String body) {
        Matcher m = pattern.matcher(body);
        return m.find() ? m.group(1).trim() : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }
}
