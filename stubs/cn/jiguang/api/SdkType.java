// Stand-in for the core library's SdkType (outside code that no registry serves).
package cn.jiguang.api;

public enum SdkType {
    JANALYTICS
}
