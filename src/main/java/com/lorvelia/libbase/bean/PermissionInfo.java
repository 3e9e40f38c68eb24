/*
 * Plain mutable holder; the constructor stores both values unchecked, so permission may be null.
 */
package com.lorvelia.libbase.bean;

/**
 * 动态权限申请结果: 权限名及是否被授予
 */
public class PermissionInfo {
    public String permission;
    public boolean isGranted;

    public PermissionInfo(String permission, boolean isGranted) {
        this.permission = permission;
        this.isGranted = isGranted;
    }
}
