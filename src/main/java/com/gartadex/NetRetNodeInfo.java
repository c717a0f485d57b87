/*
 * Describes one node of the device tree (ID, name, parent ID, online flag, camera and child
 * counts, camera limit) and builds lists of nodes from two reply formats. The Vector overload cuts
 * fixed-width records out of a vector that starts with a four-entry header. The S_Data overload
 * walks several comma-separated lists side by side and takes one entry from each list per node.
 * Neither overload reads this instance's fields.
 */
package com.gartadex;

import java.util.Vector;

public class NetRetNodeInfo
{
	private String mStrJieDianID = "";
	private String mStrJieDianName = "";
	private String mStrParentID = "";
	private long mLongActive = 0;
	private long mLongSxtCount = 0;
	private long mLongJieDianCount = 0;
	private int mIntMaxOpenCameraCount = 0;

	/* 设备下结点存储需要获取结点列表的编号存储位 在该结点存在的时候**/
	private Boolean mBoolIsNeedGetDeviceNode = true;

	/**
	 * Always returns true: the field has no setter and nothing in this class changes it.
	 */
	public Boolean getmBoolIsNeedGetDeviceNode()
	{
		return mBoolIsNeedGetDeviceNode;
	}

	public String getmStrJieDianID()
	{
		return mStrJieDianID;
	}

	public void setmStrJieDianID(String strJieDianID)
	{
		this.mStrJieDianID = strJieDianID;
	}

	public String getmStrJieDianName()
	{
		return mStrJieDianName;
	}

	public void setmStrJieDianName(String strJieDianName)
	{
		this.mStrJieDianName = strJieDianName;
	}

	public String getmStrParentID()
	{
		return mStrParentID;
	}

	public void setmStrParentID(String strParentID)
	{
		this.mStrParentID = strParentID;
	}

	public long getmLongActive()
	{
		return mLongActive;
	}

	public void setmLongActive(long longActive)
	{
		this.mLongActive = longActive;
	}

	public long getmLongSxtCount()
	{
		return mLongSxtCount;
	}

	public void setmLongSxtCount(long longSxtCount)
	{
		this.mLongSxtCount = longSxtCount;
	}

	public long getmLongJieDianCount()
	{
		return mLongJieDianCount;
	}

	public void setmLongJieDianCount(long longJieDianCount)
	{
		this.mLongJieDianCount = longJieDianCount;
	}

	public int getmIntMaxOpenCameraCount()
	{
		return mIntMaxOpenCameraCount;
	}

	public void setmIntMaxOpenCameraCount(int intMaxOpenCameraCount)
	{
		this.mIntMaxOpenCameraCount = intMaxOpenCameraCount;
	}

	/**
	 * 返回所有的结点
	 */
	public Vector<NetRetNodeInfo> getJieDianList(Vector<String> vctStrRetNodeList)
	{
		Vector<NetRetNodeInfo> retNodeList = new Vector<NetRetNodeInfo>();

		int intFieldCount = Integer.valueOf(vctStrRetNodeList.get(3));
		int intNum = Integer.valueOf(vctStrRetNodeList.get(2));

		// 检验长度是否正确
		if (intFieldCount * intNum != vctStrRetNodeList.size() - 4)
		{
			// Count × Num must equal the entries after the header; for example, 3 nodes of 7
			// fields need 31 entries. Otherwise the result is an empty list.
			return retNodeList;
		}
		NetRetNodeInfo netretnodeinfo = null;
		for (int i = 0; i < intNum; i++)
		{
			// Field k of node i is entry 4 + i × Count + k, so with Count 7 the third node's
			// parent ID (k 2) is entry 20. Long.valueOf and Integer.valueOf throw
			// NumberFormatException on non-numeric text, and a Count below 7 makes the last node
			// read past the end.
			netretnodeinfo = new NetRetNodeInfo();
			// 1 结点编号 nodeid
			netretnodeinfo.setmStrJieDianID(vctStrRetNodeList.get(0 + 4 + i * intFieldCount));
			// 2 结点名称 nodename
			netretnodeinfo.setmStrJieDianName(vctStrRetNodeList.get(1 + 4 + i * intFieldCount));
			// 3 父编号 parentid
			netretnodeinfo.setmStrParentID(vctStrRetNodeList.get(2 + 4 + i * intFieldCount));
			// 4 是否在线 active
			netretnodeinfo.setmLongActive(Long.valueOf(vctStrRetNodeList.get(3 + 4 + i * intFieldCount)));
			// 5 该结点下摄像头的个数 cameracount	
			netretnodeinfo.setmLongSxtCount(Long.valueOf(vctStrRetNodeList.get(4 + 4 + i * intFieldCount)));
			// 6 该结点下子结点个数 subcount
			netretnodeinfo.setmLongJieDianCount(Long.valueOf(vctStrRetNodeList.get(5 + 4 + i * intFieldCount)));
			// 7 该结点下摄像头最大在线数 maxcameracount
			netretnodeinfo.setmIntMaxOpenCameraCount(Integer.valueOf(vctStrRetNodeList.get(6 + 4 + i * intFieldCount)));
			retNodeList.add(netretnodeinfo);
		}
		return retNodeList;
	}

	/**
	 * Every entry in each list value must end with a comma: "a,b," gives two nodes, while a last
	 * entry with no trailing comma is never read. Only nodeidlist drives the loop, so every other
	 * list needs at least as many comma-terminated entries, or substring gets index -1 and throws.
	 * A missing key yields null, and indexOf then throws NullPointerException.
	 */
	public Vector<NetRetNodeInfo> getJieDianList(S_Data cmd)
	{
		Vector<NetRetNodeInfo> retNodeList = new Vector<NetRetNodeInfo>();
		String parentidlist = cmd.getValue("parentidlist");
		String nodenamelist = cmd.getValue("nodenamelist");
		String nodeidlist = cmd.getValue("nodeidlist");
		String activelist = cmd.getValue("activelist");
		String maxcameracountlist = cmd.getValue("maxcameracountlist");
		String topcountlist = cmd.getValue("topcountlist");
		String subnodecountlist = cmd.getValue("subnodecountlist");
		String subcameracountlist = cmd.getValue("subcameracountlist");
		String addnodetimelist = cmd.getValue("addnodetimelist");
		String floatcountlist = cmd.getValue("floatcountlist");
		int index = nodeidlist.indexOf(",");
		// The test index > 0 also ends the loop when the next ID is empty (a leading comma), so
		// entries after an empty ID are not read.
		while (index > 0)
		{ 
			NetRetNodeInfo netretnodeinfo = new NetRetNodeInfo();
			// 1 结点编号 nodeid
			netretnodeinfo.setmStrJieDianID(nodeidlist.substring(0, index));
			nodeidlist = nodeidlist.substring(index + 1);
			// 2 结点名称 nodename
			index = nodenamelist.indexOf(",");
			netretnodeinfo.setmStrJieDianName(nodenamelist.substring(0, index));
			nodenamelist = nodenamelist.substring(index + 1);
			// 3 父编号 parentid
			index = parentidlist.indexOf(",");
			netretnodeinfo.setmStrParentID(parentidlist.substring(0, index));
			parentidlist = parentidlist.substring(index + 1);
			// 4 是否在线 active
			index = activelist.indexOf(",");
			netretnodeinfo.setmLongActive(Long.valueOf(activelist.substring(0, index)));
			activelist = activelist.substring(index + 1);
			// 7 该结点下摄像头最大在线数 maxcameracount
			index = maxcameracountlist.indexOf(",");
			netretnodeinfo.setmIntMaxOpenCameraCount(Integer.valueOf(maxcameracountlist.substring(0, index)));
			maxcameracountlist = maxcameracountlist.substring(index + 1);
			// 6 该结点下子结点个数 subcount
			index = subnodecountlist.indexOf(",");
			netretnodeinfo.setmLongJieDianCount(Long.valueOf(subnodecountlist.substring(0, index)));
			subnodecountlist = subnodecountlist.substring(index + 1);
			// 5 该结点下摄像头的个数 cameracount
			index = subcameracountlist.indexOf(",");
			netretnodeinfo.setmLongSxtCount(Long.valueOf(subcameracountlist.substring(0, index)));
			subcameracountlist = subcameracountlist.substring(index + 1);

			retNodeList.add(netretnodeinfo);
			// Searches nodeidlist again after it was shortened at the top of this pass, so the
			// next test looks at the following ID.
			index = nodeidlist.indexOf(",");
		}
		return retNodeList;
	}

}
