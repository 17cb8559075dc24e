/*
 * Stand-in for the mtop SDK's upload service (stubs/): only the hook through which a subclass
 * builds the request for an upload token.
 */
package mtopsdk.mtop.upload.service;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.upload.domain.FileBaseInfo;
import mtopsdk.mtop.upload.domain.UploadFileInfo;

public abstract class UploadFileServiceImpl {
    public abstract IMTOPDataObject buildGetUploadTokenRequestDO(UploadFileInfo fileInfo, FileBaseInfo baseFileInfo);
}
