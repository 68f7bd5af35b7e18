/*
 * Groups a list of file entries under an id and a name, together with a separate child count, as a
 * plain mutable bean.
 */
package sg.com.velnelio.mystorage.android.homestorage.fileInfo;

import java.util.List;

public class HomeStorageFilesGroupFileInfo {
	
	private String id;
	private String name;
	/**
	 * Neither constructor sets this, so it stays 0 until setChildCount is called. Nothing here
	 * keeps it equal to the size of the list.
	 */
	private int childCount;
	private List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos;

	public HomeStorageFilesGroupFileInfo(String id, String name, List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos){
		this.id = id;
		this.name = name;
		// The list is stored by reference, not copied.
		this.homeStorageFilesFileInfos = homeStorageFilesFileInfos;
	}
	
	public HomeStorageFilesGroupFileInfo(){
		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<HomeStorageFilesFileInfo> getHomeStorageFilesFileInfos() {
		return homeStorageFilesFileInfos;
	}

	public void setHomeStorageFilesFileInfos(List<HomeStorageFilesFileInfo> homeStorageFilesFileInfos) {
		this.homeStorageFilesFileInfos = homeStorageFilesFileInfos;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}
}
