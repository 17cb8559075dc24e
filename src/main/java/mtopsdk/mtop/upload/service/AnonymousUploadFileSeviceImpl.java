/*
 * Builds the anonymous upload-token request, overriding only this step of UploadFileServiceImpl:
 * size, CRC and file name come from the measured FileBaseInfo, while upload type, business code,
 * private data and owner nick come from UploadFileInfo, all copied into a
 * MtopSysAnonymousGetUploadTokenRequest.
 */
package mtopsdk.mtop.upload.service;

import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.upload.domain.FileBaseInfo;
import mtopsdk.mtop.upload.domain.MtopSysAnonymousGetUploadTokenRequest;
import mtopsdk.mtop.upload.domain.UploadFileInfo;
import mtopsdk.xstate.NetworkClassEnum;
import mtopsdk.xstate.XState;

/**
 * 匿名上传使用
 */
public class AnonymousUploadFileSeviceImpl extends UploadFileServiceImpl {
    private static final String TAG = "mtopsdk.AnonymousUploadFileSeviceImpl";

    @Override
    public IMTOPDataObject buildGetUploadTokenRequestDO(UploadFileInfo fileInfo, FileBaseInfo baseFileInfo) {
        MtopSysAnonymousGetUploadTokenRequest inputDO = new MtopSysAnonymousGetUploadTokenRequest();
        inputDO.size = baseFileInfo.fileSize;
        inputDO.crc = baseFileInfo.fileCrc;
        inputDO.fileName = baseFileInfo.fileName;
        // Without a type, inputDO.type keeps its default instead of causing a null dereference.
        if (fileInfo.getType() != null) {
            inputDO.type = fileInfo.getType().getUploadType();
        }
        // A blank network type falls back to the 3G class, so clientNetType is always set.
        String netType = XState.getNetworkType();
        if (StringUtils.isBlank(netType)) {
            // 缺省使用3G网络
            netType = NetworkClassEnum.NET_3G.getNetClass();
        }
        inputDO.clientNetType = netType;
        inputDO.bizCode = fileInfo.getBizCode();
        inputDO.privateData = fileInfo.getPrivateData();
        inputDO.userNick = fileInfo.getOwnerNick();

        return inputDO;
    }

}
