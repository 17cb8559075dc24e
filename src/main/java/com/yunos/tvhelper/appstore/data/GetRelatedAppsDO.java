/*
 * Plain holder for a related app's name, logo and ID, with no validation.
 */
package com.yunos.tvhelper.appstore.data;

public class GetRelatedAppsDO {

    public String appName;
    public String logo;
    public String appID ;
}
