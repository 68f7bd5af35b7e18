/*
 * Holds one disk's id, name, used size, total size and the list of its partitions as a plain
 * mutable bean. It has an empty constructor and one constructor that fills every field.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

import java.util.List;

public class HomeStorageDiskFileInfo {
	
	private String diskId;
	private String diskName;
	/**
	 * Sizes are stored exactly as given. Nothing ties used to total or rejects a total of 0, so a
	 * caller that divides 250 by 1000 to get 25% must deal with a zero total itself.
	 */
	private long diskUsed;
	private long diskTotalSize;
	private List<HomeStoragePartitionFileInfo> homeStoragePartitionFileInfos;
	
	public HomeStorageDiskFileInfo(){
		
	}

	public HomeStorageDiskFileInfo(String diskId, String diskName,
			long diskUsed, long diskTotalSize,
			List<HomeStoragePartitionFileInfo> homeStoragePartitionFileInfos) {
		this.diskId = diskId;
		this.diskName = diskName;
		this.diskUsed = diskUsed;
		this.diskTotalSize = diskTotalSize;
		// The partition list is kept by reference, not copied, so later edits to the caller's list
		// show through the getter.
		this.homeStoragePartitionFileInfos = homeStoragePartitionFileInfos;
	}

	public String getDiskId() {
		return diskId;
	}

	public void setDiskId(String diskId) {
		this.diskId = diskId;
	}

	public String getDiskName() {
		return diskName;
	}

	public void setDiskName(String diskName) {
		this.diskName = diskName;
	}

	public long getDiskUsed() {
		return diskUsed;
	}

	public void setDiskUsed(long diskUsed) {
		this.diskUsed = diskUsed;
	}

	public long getDiskTotalSize() {
		return diskTotalSize;
	}

	public void setDiskTotalSize(long diskTotalSize) {
		this.diskTotalSize = diskTotalSize;
	}

	public List<HomeStoragePartitionFileInfo> getHomeStoragePartitionFileInfos() {
		return homeStoragePartitionFileInfos;
	}

	public void setHomeStoragePartitionFileInfos(List<HomeStoragePartitionFileInfo> homeStoragePartitionFileInfos) {
		this.homeStoragePartitionFileInfos = homeStoragePartitionFileInfos;
	}
}
