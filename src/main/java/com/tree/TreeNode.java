/*
 * Holds the data of one node as plain fields with getters and setters: identity, a parent id
 * string, a level and expand state, a media address and port, status flags and three counters. No
 * field refers to another TreeNode, so any tree built from these objects is linked only through
 * the id and parent id strings. No method checks or changes one field when another is set.
 */
package com.tree;

public class TreeNode{
	private String mStrNodeId;
	private String mStrNodeName;
	/**
	 * The flags are boxed Booleans, so they stay null after the no-arg constructor, and unboxing
	 * one in a condition before its setter has run throws a NullPointerException.
	 */
	private Boolean mBoolHasParent;
	private Boolean mBoolHasChild;
	private String mStrParentId;
	private int mIntLevel;
	private Boolean mBoolExpanded;
	private String mStrMediaIP;
	private long mLongMediaPort;
	private Boolean mBoolIsAlive;
	private Boolean mBoolIsCloudDev;
	/**
	 * Neither constructor sets mLongSxtCount, mLongJieDianCount or mIntMaxOpenCameraCount, so they
	 * stay 0 until their setters run.
	 */
	private long mLongSxtCount;
	private long mLongJieDianCount;
	private int mIntMaxOpenCameraCount;
	/**
	 * The full constructor sets this to false, but the no-arg one leaves it null.
	 */
	private Boolean mBoolAtTerm;
	
	/**
	 * Copies the eleven arguments into the matching fields one to one without checking them, so
	 * null ids or names are stored as given.
	 */
	public TreeNode(String mStrNodeId, String mStrNodeName, Boolean mBoolHasParent, Boolean mBoolHasChild,
			String mStrParentId, int mIntLevel, Boolean mBoolExpanded, String mStrMediaIP,
			long mLongMediaPort, Boolean mBoolIsAlive, Boolean mBoolIsCloudDev) {
		super();
		this.mStrNodeId=mStrNodeId;
		this.mStrNodeName=mStrNodeName;
		this.mBoolHasParent=mBoolHasParent;
		this.mBoolHasChild=mBoolHasChild;
		this.mStrParentId=mStrParentId;
		this.mIntLevel=mIntLevel;
		this.mBoolExpanded=mBoolExpanded;
		this.mStrMediaIP=mStrMediaIP;
		this.mLongMediaPort=mLongMediaPort;
		this.mBoolIsAlive=mBoolIsAlive;
		this.mBoolIsCloudDev=mBoolIsCloudDev;
		this.mBoolAtTerm=false;
	}
	/**
	 * Leaves every field at its Java default: the String and Boolean fields null and the numbers
	 * 0.
	 */
	public TreeNode(){
		super();
	}
	public String getmStrNodeId() {
		return mStrNodeId;
	}
	public void setmStrNodeId(String mStrNodeId) {
		this.mStrNodeId = mStrNodeId;
	}
	public String getmStrNodeName() {
		return mStrNodeName;
	}
	public void setmStrNodeName(String mStrNodeName) {
		this.mStrNodeName = mStrNodeName;
	}
	public Boolean getmBoolHasParent() {
		return mBoolHasParent;
	}
	public void setmBoolHasParent(Boolean mBoolHasParent) {
		this.mBoolHasParent = mBoolHasParent;
	}
	public Boolean getmBoolHasChild() {
		return mBoolHasChild;
	}
	public void setmBoolHasChild(Boolean mBoolHasChild) {
		this.mBoolHasChild = mBoolHasChild;
	}
	public String getmStrParentId() {
		return mStrParentId;
	}
	public void setmStrParentId(String mStrParentId) {
		this.mStrParentId = mStrParentId;
	}
	public int getmIntLevel() {
		return mIntLevel;
	}
	public void setmIntLevel(int mIntLevel) {
		this.mIntLevel = mIntLevel;
	}
	public Boolean getmBoolExpanded() {
		return mBoolExpanded;
	}
	public void setmBoolExpanded(Boolean mBoolExpanded) {
		this.mBoolExpanded = mBoolExpanded;
	}
	public String getmStrMediaIP() {
		return mStrMediaIP;
	}
	public void setmStrMediaIP(String mStrMediaIP) {
		this.mStrMediaIP = mStrMediaIP;
	}
	public long getmLongMediaPort() {
		return mLongMediaPort;
	}
	public void setmLongMediaPort(long mLongMediaPort) {
		this.mLongMediaPort = mLongMediaPort;
	}
	public Boolean getmBoolIsAlive() {
		return mBoolIsAlive;
	}
	public void setmBoolIsAlive(Boolean mBoolIsAlive) {
		this.mBoolIsAlive = mBoolIsAlive;
	}
	public Boolean getmBoolIsCloudDev() {
		return mBoolIsCloudDev;
	}
	public void setmBoolIsCloudDev(Boolean mBoolIsCloudDev) {
		this.mBoolIsCloudDev = mBoolIsCloudDev;
	}
	public long getmLongSxtCount() {
		return mLongSxtCount;
	}
	public void setmLongSxtCount(long mLongSxtCount) {
		this.mLongSxtCount = mLongSxtCount;
	}
	public long getmLongJieDianCount() {
		return mLongJieDianCount;
	}
	public void setmLongJieDianCount(long mLongJieDianCount) {
		this.mLongJieDianCount = mLongJieDianCount;
	}
	public int getmIntMaxOpenCameraCount() {
		return mIntMaxOpenCameraCount;
	}
	public void setmIntMaxOpenCameraCount(int mIntMaxOpenCameraCount) {
		this.mIntMaxOpenCameraCount = mIntMaxOpenCameraCount;
	}
	public Boolean getmBoolAtTerm() {
		return mBoolAtTerm;
	}
	public void setmBoolAtTerm(Boolean mBoolAtTerm) {
		this.mBoolAtTerm = mBoolAtTerm;
	}
	
}
