// Stand-in for the ADTECH mobile SDK (com.adtech.mobilesdk): the placement a banner view loads
// (alias, domain, network and subnetwork) and how it shows and refreshes it.
package com.adtech.mobilesdk.configuration;

import com.adtech.mobilesdk.model.AdAnimation;

public class AdConfiguration {

	private String alias;
	private String domain;
	private Integer networkId;
	private Integer subnetworkId;
	private AdAnimation adAnimation;
	private int refreshInterval;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setNetworkId(Integer networkId) {
		this.networkId = networkId;
	}

	public void setSubnetworkId(Integer subnetworkId) {
		this.subnetworkId = subnetworkId;
	}

	public void setAdAnimation(AdAnimation adAnimation) {
		this.adAnimation = adAnimation;
	}

	/** Seconds between two loads of a shown banner; 0 loads it once. */
	public int getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}
}
