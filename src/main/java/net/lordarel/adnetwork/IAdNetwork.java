package net.lordarel.adnetwork;

/**
 * Lifecycle calls and ad-result callbacks shared by the banner network wrappers.
 */
public interface IAdNetwork {
	public void pause();
	public void resume();
	public void adReceived();
	public void adFailed();
	public void destroy();
	public void requestAd();
}
