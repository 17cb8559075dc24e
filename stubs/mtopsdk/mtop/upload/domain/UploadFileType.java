/* Stand-in for the mtop SDK's kinds of uploaded files (stubs/). */
package mtopsdk.mtop.upload.domain;

public enum UploadFileType {
    IMAGE("image"),
    AUDIO("audio"),
    VIDEO("video"),
    FILE("file");

    private final String mUploadType;

    UploadFileType(String uploadType) {
        mUploadType = uploadType;
    }

    public String getUploadType() {
        return mUploadType;
    }
}
