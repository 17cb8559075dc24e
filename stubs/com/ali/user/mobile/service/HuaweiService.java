/*
 * Stand-in for the Taobao user SDK (com.ali.user, the maker's sign-in service, not served and not
 * rebuilt).
 */
package com.ali.user.mobile.service;

public interface HuaweiService {
}
