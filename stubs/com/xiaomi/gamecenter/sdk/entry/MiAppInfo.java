// Stand-in for the Xiaomi game-center sign-in SDK (not available here): the game info entry, unused here.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
}
