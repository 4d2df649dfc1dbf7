// Stands in for the Tencent COS transfer manager (com.tencent.cos.xml.transfer.TransferManager; no
// registry serves the COS SDK): starts uploads through the service it was made with.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.model.CosXmlRequest;

public class TransferManager {

    private final CosXmlSimpleService service;

    /**
     * config is ignored here; the SDK's manager reads its slice settings to choose multipart
     * uploads.
     */
    public TransferManager(CosXmlSimpleService service, TransferConfig config) {
        this.service = service;
    }

    /**
     * Starts putting the local file srcPath as object cosPath of bucket; the result goes to the
     * task's listener.
     *
     * @param uploadId the multipart upload to resume; the stand-in puts a file in one request, so
     *                 there is never one to resume and every upload starts afresh
     */
    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(service, new CosXmlRequest(bucket, cosPath, srcPath));
        task.start();
        return task;
    }
}
