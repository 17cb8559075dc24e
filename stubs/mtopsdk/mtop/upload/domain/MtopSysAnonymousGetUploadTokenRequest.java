/* Stand-in for the mtop SDK's request for an anonymous upload token (stubs/). */
package mtopsdk.mtop.upload.domain;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopSysAnonymousGetUploadTokenRequest implements IMTOPDataObject {
    public String API_NAME = "mtop.sys.anonymous.getUploadToken";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public long size;
    public long crc;
    public String fileName;
    public String type;
    public String clientNetType;
    public String bizCode;
    public String privateData;
    public String userNick;
}
