/*
 * Plain holder that pairs a light-view channel with a channel number and a flag, set from
 * deviceConnected, marking the user as on that channel.
 */
package it.fenvinex.easymeetingS;

public class EMLightViewInfo {
	public int lightViewChannel = 0;
	public int channel = 0;
	public boolean isUserOnChannel = false;

	public EMLightViewInfo(int lightViewChannel, int channel, boolean deviceConnected) {
		this.lightViewChannel = lightViewChannel;
		this.channel = channel;
		this.isUserOnChannel = deviceConnected;
	}
}
