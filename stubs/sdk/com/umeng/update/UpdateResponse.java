// Stand-in for the Umeng update SDK (com.umeng.update.UpdateResponse): an update's description; the
// app only hands it back to the SDK.
package com.umeng.update;

public class UpdateResponse {
}
