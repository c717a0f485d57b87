package com.gartadex;

import com.tree.TreeNode;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Session state shared by the screens: the platform connection, the logged-in user, the site
 * list, the cameras fetched per site and the map sites.
 */
public class GlobalInfo {
	private static GlobalInfo instance = null;

	private Internation mInternation = new Internation();
	private String mStrUserID = "";
	private String mStrClubName = "";
	private LinkedList<NetRetNodeInfo> mVecNetRetNodeInfos = new LinkedList<NetRetNodeInfo>();
	// node id -> its children, as the tree view fills it
	private HashMap<String, LinkedList<TreeNode>> mMapNode = new HashMap<String, LinkedList<TreeNode>>();
	private LinkedList<NetMapNodeInfo> mListNetMapNodeInfos = new LinkedList<NetMapNodeInfo>();

	/**
	 * Created lazily under the class lock, so threads asking at once share one instance.
	 */
	public static synchronized GlobalInfo getInstance() {
		if (instance == null) {
			instance = new GlobalInfo();
		}
		return instance;
	}

	public Internation getmInternation() {
		return mInternation;
	}

	public String getmStrUserID() {
		return mStrUserID;
	}

	public void setmStrUserID(String strUserID) {
		this.mStrUserID = strUserID;
	}

	public String getmStrClubName() {
		return mStrClubName;
	}

	public void setmStrClubName(String strClubName) {
		this.mStrClubName = strClubName;
	}

	/**
	 * The setter replaces this list, so a list fetched earlier does not see a later set.
	 */
	public LinkedList<NetRetNodeInfo> getmVecNetRetNodeInfos() {
		return mVecNetRetNodeInfos;
	}

	// copied, because the caller clears its vector right after
	public void setmVecNetRetNodeInfos(Vector<NetRetNodeInfo> vecNetRetNodeInfos) {
		this.mVecNetRetNodeInfos = new LinkedList<NetRetNodeInfo>(vecNetRetNodeInfos);
	}

	/**
	 * The live map, not a copy: callers fill it and read it directly.
	 */
	public HashMap<String, LinkedList<TreeNode>> getmMapNode() {
		return mMapNode;
	}

	public LinkedList<NetMapNodeInfo> getmListNetMapNodeInfos() {
		return mListNetMapNodeInfos;
	}

	// copied, because the caller clears its vector right after
	public void setmListNetMapNodeInfos(Vector<NetMapNodeInfo> vecNetMapNodeInfos) {
		this.mListNetMapNodeInfos = new LinkedList<NetMapNodeInfo>(vecNetMapNodeInfos);
	}

	/**
	 * The first camera cached under the site that the tree would open: one whose term is not
	 * due. null when the site was never expanded or has no such camera.
	 */
	public TreeNode getFirstNodeFromMapNode(String strNodeId) {
		LinkedList<TreeNode> listNodes = mMapNode.get(strNodeId);
		if (listNodes != null) {
			for (TreeNode treeNode : listNodes) {
				if (!treeNode.getmBoolHasChild() && !treeNode.getmBoolAtTerm()) {
					return treeNode;
				}
			}
		}
		return null;
	}

	/**
	 * The lists are emptied in place, so lists fetched earlier are emptied too. mInternation is
	 * kept, so the connection stays as it is.
	 */
	public void clearInfo() {
		mStrUserID = "";
		mStrClubName = "";
		mVecNetRetNodeInfos.clear();
		mMapNode.clear();
		mListNetMapNodeInfos.clear();
	}
}
