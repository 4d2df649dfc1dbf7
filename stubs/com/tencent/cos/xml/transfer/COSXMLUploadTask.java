// Stands in for the Tencent COS upload task (com.tencent.cos.xml.transfer.COSXMLUploadTask; no registry
// serves the COS SDK): runs one upload on its own thread and tells the result listener how it ended.
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

/**
 * One upload. It starts as soon as TransferManager.upload returns it; the listener may be set
 * before or after it ends and is told once, on the main thread.
 */
public class COSXMLUploadTask {

    private final CosXmlSimpleService service;
    private final CosXmlRequest request;
    private final Handler main = new Handler(Looper.getMainLooper());

    private CosXmlResultListener listener;
    private boolean finished;
    private boolean delivered;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;

    COSXMLUploadTask(CosXmlSimpleService service, CosXmlRequest request) {
        this.service = service;
        this.request = request;
    }

    /**
     * Always one putObject call on a new thread. Unlike the SDK's task, nothing splits large files
     * into parts, and there is no pause, resume, cancel or progress listener.
     */
    void start() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                CosXmlResult r = null;
                CosXmlClientException ce = null;
                CosXmlServiceException se = null;
                try {
                    r = service.putObject(request);
                } catch (CosXmlClientException e) {
                    ce = e;
                } catch (CosXmlServiceException e) {
                    se = e;
                } catch (RuntimeException e) {
                    ce = new CosXmlClientException(CosXmlClientException.IO_ERROR, String.valueOf(e), e);
                }
                synchronized (COSXMLUploadTask.this) {
                    result = r;
                    clientException = ce;
                    serviceException = se;
                    finished = true;
                }
                deliver();
            }
        }, "cos-upload-" + request.getCosPath());
        worker.start();
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
        deliver();
    }

    /** Hands the outcome to the listener on the main thread once both are there. */
    private void deliver() {
        final CosXmlResultListener to;
        final CosXmlResult r;
        final CosXmlClientException ce;
        final CosXmlServiceException se;
        synchronized (this) {
            if (!finished || listener == null || delivered) {
                return;
            }
            delivered = true;
            to = listener;
            r = result;
            ce = clientException;
            se = serviceException;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (r != null) {
                    to.onSuccess(request, r);
                } else {
                    to.onFail(request, ce, se);
                }
            }
        });
    }
}
