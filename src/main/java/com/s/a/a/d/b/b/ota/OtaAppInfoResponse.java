/*
 * Reply type for action 4; it is parsed exactly as its parent parses action 1 replies.
 */
package com.s.a.a.d.b.b.ota;

public class OtaAppInfoResponse extends OtaCurrentDeviceInfoResponse {

}
