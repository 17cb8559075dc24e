/*
 * Gson-filled result of a uuid lookup by hardware details; only uuid and createTime have getters.
 */
package com.yunos.videochat.base.businessdata;

/**
 * 根据硬件码，获取uuid的实体
 */
public class GetUuidBean {
    private String uuid; // 根据硬件码等信息生成的设备唯一身份标识
    private String createTime; // 生成时间
    private String productId; // 产品Id
    private String hardwareId; // 设备硬件码
    private String mac; // 设备mac地址
    private String deviceId; //设备Id

    public String getUuid() {
        return uuid;
    }

    public String getCreateTime() {
        return createTime;
    }
}
