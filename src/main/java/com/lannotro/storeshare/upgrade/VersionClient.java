package com.lannotro.storeshare.upgrade;

public interface VersionClient {
	
	/**
	 *  Get The Current Application Version.
	 *  
	 * @param domainId
	 * @param clientType
	 * @param clientVersion
	 * @param os
	 * @param deviceModel
	 * @return  VersionClientResponse
	 */
	public VersionClientResponse getCurrentVersion(int domainId, String clientType, String clientVersion, String os, String deviceModel);
	
	/**
	 *  Get The Current Application Version.
	 *  
	 * @param clientType
	 * @param clientVersion
	 * @param os
	 * @param deviceModel
	 * @return  VersionClientResponse
	 */
	public VersionClientResponse getCurrentVersion(String clientType, String clientVersion, String os, String deviceModel);
}
