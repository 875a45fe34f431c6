/*
 * Holds the single PacketManager that PacketManager.getInstance returns.
 */
package com.veldavik.aclibrary;

class PacketManagerHolder {
	static final PacketManager packetManager = new PacketManager();
}
