/* Stand-in for the mtop SDK's description of a file to upload (stubs/). */
package mtopsdk.mtop.upload.domain;

public class UploadFileInfo {
    private String filePath;
    private UploadFileType type;
    private String bizCode;
    private String privateData;
    private String ownerNick;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public UploadFileType getType() {
        return type;
    }

    public void setType(UploadFileType type) {
        this.type = type;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public String getPrivateData() {
        return privateData;
    }

    public void setPrivateData(String privateData) {
        this.privateData = privateData;
    }

    public String getOwnerNick() {
        return ownerNick;
    }

    public void setOwnerNick(String ownerNick) {
        this.ownerNick = ownerNick;
    }
}
