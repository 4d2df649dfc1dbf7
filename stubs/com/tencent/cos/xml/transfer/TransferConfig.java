// Stands in for the Tencent COS transfer configuration (com.tencent.cos.xml.transfer.TransferConfig; no
// registry serves the COS SDK). The stand-in puts each file whole in one request, so there is no slice
// size or multipart threshold to set; the app uses the defaults.
package com.tencent.cos.xml.transfer;

public class TransferConfig {

    private TransferConfig() {
    }

    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
