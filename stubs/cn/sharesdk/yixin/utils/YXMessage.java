/* Stand-in for ShareSDK's Yixin YXMessage (not rebuilt): a message from the Yixin app; this app
 * reads none of its data. */
package cn.sharesdk.yixin.utils;

public class YXMessage {
}
