/*
 * Stand-in for the ad SDK: its protobuf store types.
 */
package com.unity3d.ads.datastore

class ByteStringStoreOuterClass {
    class ByteStringStore
}

class UniversalRequestStoreOuterClass {
    class UniversalRequestStore
}

class WebviewConfigurationStore {
    class WebViewConfigurationStore
}
