// Stands in for the Tencent Cloud credentials with a lifetime (com.tencent.qcloud.core.auth
// .QCloudLifecycleCredentials; no registry serves the COS SDK): what CosXmlSimpleService signs with.
package com.tencent.qcloud.core.auth;

/** A key pair usable between two instants. */
public interface QCloudLifecycleCredentials {

    String getSecretId();

    /** The lifetime "start;end" in epoch seconds (COS's q-key-time). */
    String getKeyTime();

    /** HMAC-SHA1 of the key time under the secret key, in lower-case hex (COS's SignKey). */
    String getSignKey();

    /** Whether the credentials may still be used now. */
    boolean isValid();
}
