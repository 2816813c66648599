/*
 * Lists device orientation states, from unknown through portrait and landscape to face up or down,
 * as plain constants.
 */
package cn.com.pelrara.publicinspectcd.util.constance;

/**
 * 设备方向常量
 */
public enum UIDeviceOrientation
{
    UIDeviceOrientationUnknown,
    UIDeviceOrientationPortrait,
    UIDeviceOrientationPortraitUpsideDown,
    UIDeviceOrientationLandscapeLeft,
    UIDeviceOrientationLandscapeRight,
    UIDeviceOrientationFaceUp,
    UIDeviceOrientationFaceDown;
}
