// Stands in for the Tencent Cloud credential provider base (com.tencent.qcloud.core.auth
// .BasicLifecycleCredentialProvider; no registry serves the COS SDK): keeps the credentials a subclass
// fetches and fetches again once they have run out.
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

public abstract class BasicLifecycleCredentialProvider {

    private QCloudLifecycleCredentials credentials;

    /** The credentials to sign with: the ones held while still valid, else newly fetched ones. */
    public synchronized QCloudLifecycleCredentials getCredentials() throws QCloudClientException {
        if (credentials == null || !credentials.isValid()) {
            QCloudLifecycleCredentials fresh = fetchNewCredentials();
            if (fresh == null) {
                throw new QCloudClientException("fetch credentials returned null");
            }
            credentials = fresh;
        }
        return credentials;
    }

    /** Gets a new set of credentials, for instance from the app's own credential service. */
    protected abstract QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException;
}
