/*
 * Supplies temporary credentials to the Tencent QCloud SDK from a credential bean handed in at
 * construction.
 */
package com.calsalio.h5.sdk.provider;

import com.calsalio.h5.sdk.bean.CredentialBean;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;

/**
 * Description: 临时密钥生成回调
 */
public class MySessionCredentialProvider extends BasicLifecycleCredentialProvider {

    private final CredentialBean credentialBean;

    public MySessionCredentialProvider(CredentialBean credentialBean) {
        this.credentialBean=credentialBean;

    }

    @Override
    protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {

        // Every fetch builds credentials from the same bean. The start time is the current time in
        // seconds (milliseconds divided by 1000), and the expiry is passed on from the bean
        // unchanged.
        return new SessionQCloudCredentials(credentialBean.getTmpSecretId(), credentialBean.getTmpSecretKey(),
                credentialBean.getSessionToken(),
                System.currentTimeMillis() / 1000, credentialBean.getExpiredTime());
    }

}
