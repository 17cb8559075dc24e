/*
 * Describes one file to upload, sourced either from a File or from an InputStream; each
 * constructor sets just its source, leaving the other null, while name, type, CRC and size stay
 * null or zero until callers assign them.
 */
package mtopsdk.mtop.upload.domain;

import java.io.File;
import java.io.InputStream;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class FileBaseInfo implements IMTOPDataObject {

    public File file;

    public InputStream fileInputStream;

    public String fileName;

    public String fileType;

    public long fileCrc;

    public long fileSize;

    public FileBaseInfo(File file) {
        this.file = file;
    }

    public FileBaseInfo(InputStream fileInputStream) {
        // The stream is only stored; nothing here reads, buffers or closes it.
        this.fileInputStream = fileInputStream;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("FileBaseInfo [");
        builder.append("file=").append(file);
        builder.append(", fileInputStream=").append(fileInputStream);
        builder.append(", fileName=").append(fileName);
        builder.append(", fileType=").append(fileType);
        builder.append(", fileCrc=").append(fileCrc);
        builder.append(", fileSize=").append(fileSize);
        builder.append("]");
        return builder.toString();
    }

}
