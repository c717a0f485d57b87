/*
 * Shows the user's club as an indented, expandable list of rows. The rows are a flat LinkedList in
 * depth-first order, and a level field sets each row's indent. initialData fills the list with the
 * root and its level-1 network nodes from GlobalInfo, then caches those nodes in the shared node
 * map under the root's id. Clicking a row that has children inserts or removes the rows below it,
 * first fetching the node's device list on a worker thread when the map holds no non-empty entry
 * for it. Clicking a device starts H264Android; a long-press opens the map; Back or logoff closes
 * the connection and leaves.
 */
package com.dalrovia;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartadex.GlobalInfo;
import com.gartadex.NetMapNodeInfo;
import com.gartadex.NetRetNodeInfo;
import com.gartadex.NetRetSxtInfo;
import com.gartadex.S_Data;
import com.gartadex.Utility;
import com.tree.TreeNode;
import com.utility.TinyXml;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

public class TreeViewActivity extends ListActivity 
{
	public final static String TAG = "TreeViewActivity";
	
	/**
	 * Visible rows, parents before their children; the adapter wraps this same instance, so
	 * inserts and removals appear once notifyDataSetChanged is called.
	 */
	private LinkedList<TreeNode>		mListShowingTreeNodes			= new LinkedList<TreeNode>();
	private Button		                mBtnBack;

	private ProgressDialog				pBar							= null;
	private TreeViewAdapter				treeViewAdapter					= null;
	/**
	 * Position of the last clicked row, -1 before any click; the adapter paints that position blue
	 * and gotoPlayH264Android walks upward from it.
	 */
	private int							mIntChecked						= -1;
	
	/**
	 * Read from the "FLag" extra at the end of onCreate; when true, logging out returns to
	 * HomeActivity instead of LoginActivity.
	 */
	Boolean mBooleanReturn = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tree_view);
		setBtnListener();
		// Fills the row list before the adapter wraps it, so the first draw already shows the root
		// and its level-1 nodes.
		initialData();
		treeViewAdapter = new TreeViewAdapter(this, R.layout.tree_node, mListShowingTreeNodes);
		this.setListAdapter(treeViewAdapter);
		registerForContextMenu(this.getListView());	

		 mBooleanReturn=getIntent().getBooleanExtra("FLag", false);
	}
	
	@SuppressWarnings("static-access")
	private void setBtnListener()
	{
		mBtnBack 				= (Button)findViewById(R.id.btnLogoff);
		mBtnBack.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				backToLoginActivity();
			}
		});
	}
	/**
	 * Shared by the logoff button and the Back key: the connection is closed and GlobalInfo
	 * cleared before the next activity starts, so nothing from this session is reused there.
	 */
	public void backToLoginActivity()
	{
		/**login out. When clicked this button,will close connect*/
		GlobalInfo.getInstance().getmInternation().close();
		/**clear global info*/
		GlobalInfo.getInstance().clearInfo();
		Intent intent = new Intent();
		
		if(mBooleanReturn)
		{
			intent.setClass(TreeViewActivity.this, HomeActivity.class);
		}else
		{
			intent.setClass(TreeViewActivity.this, LoginActivity.class);
		}
		
		startActivity(intent);
		// Rows are dropped before finish so the finishing activity keeps no node references.
		mListShowingTreeNodes.clear();
		TreeViewActivity.this.finish();
	}

	@SuppressWarnings("static-access")
	private void initialData()
	{
		// Root row built from the user ID and club name; it is the first row, and
		// gotoPlayH264Android reads row 0 as the root name.
		TreeNode treeNodeRoot = new TreeNode(
				GlobalInfo.getInstance().getmStrUserID(),
				GlobalInfo.getInstance().getmStrClubName(),
				false,
				true,
				"00",
				0,
				true,
				"0",
				0L,
				true,
				false);
		mListShowingTreeNodes.add(treeNodeRoot);
		
		TreeNode tempTreeNode;
		NetRetNodeInfo tempNetNodeInfo;
		LinkedList<TreeNode> linkedListTempNodes = new LinkedList<TreeNode>();
		
		LinkedList<NetRetNodeInfo> listNetRetNodeInfos	= GlobalInfo.getInstance().getmVecNetRetNodeInfos();
		// With no node list in GlobalInfo only the root row is shown and nothing is cached under
		// the root id.
		if (listNetRetNodeInfos != null)
		{
			for (int i=0; i<listNetRetNodeInfos.size(); i++)
			{
				tempNetNodeInfo	= listNetRetNodeInfos.get(i);
				
				// Each network node becomes a collapsed level-1 row marked as having children; it
				// is alive only when its active field is exactly 1, and its media IP and port stay
				// empty and 0.
				tempTreeNode	= new TreeNode();
				tempTreeNode.setmBoolExpanded(false);
				tempTreeNode.setmBoolHasChild(true);
				tempTreeNode.setmBoolHasParent(true);
				tempTreeNode.setmBoolIsAlive(false);
				if(tempNetNodeInfo.getmLongActive()==1)
					tempTreeNode.setmBoolIsAlive(true);
				tempTreeNode.setmBoolIsCloudDev(false);
				tempTreeNode.setmIntLevel(1);
				tempTreeNode.setmLongMediaPort(0L);
				tempTreeNode.setmLongJieDianCount(tempNetNodeInfo.getmLongJieDianCount());
				tempTreeNode.setmIntMaxOpenCameraCount(tempNetNodeInfo.getmIntMaxOpenCameraCount());
				tempTreeNode.setmLongSxtCount(tempNetNodeInfo.getmLongSxtCount());
				tempTreeNode.setmStrMediaIP("");
				tempTreeNode.setmStrNodeId(tempNetNodeInfo.getmStrJieDianID());
				tempTreeNode.setmStrNodeName(tempNetNodeInfo.getmStrJieDianName());
				tempTreeNode.setmStrParentId(tempNetNodeInfo.getmStrParentID());
				
				// The same object goes into the cache list and the visible rows, so an expanded
				// flag set on the row is seen when expandedTreeNode later walks the cache.
				linkedListTempNodes.add(tempTreeNode);
				mListShowingTreeNodes.add(tempTreeNode);
			}
			// Replaces any earlier cache entry under the root id.
			GlobalInfo.getInstance().getmMapNode().put(treeNodeRoot.getmStrNodeId(), linkedListTempNodes);
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Stored before branching so a device launch can find its parent row and the adapter can
		// highlight it.
		mIntChecked = position;
		if (!(mListShowingTreeNodes.get(position).getmBoolHasChild()))
		{
			// A device marked at term gets a long Toast and is not opened.
			if (mListShowingTreeNodes.get(position).getmBoolAtTerm())
			{
				Toast.makeText(this, "服务到期，请充值!", Toast.LENGTH_LONG).show();
                return;
			}
			// Redraws first so the new highlight shows before the player starts.
			treeViewAdapter.notifyDataSetChanged();
			gotoPlayH264Android(mListShowingTreeNodes.get(position));
		}
		else
		{
			if (mListShowingTreeNodes.get(position).getmBoolExpanded())
			{
				unExpandedTreeNode(position);
			}
			else
			{
				expandedTreeNode(position);
			}
		}
	}
	/**jump to real play activity*/
	private void gotoPlayH264Android(TreeNode treeNode)
	{
		// A device whose active field was not 1 gets the device_overdate_error Toast and nothing
		// starts.
		if(treeNode.getmBoolIsAlive() == false)
		{
			Toast.makeText(getBaseContext(),
                    getBaseContext().getText(R.string.device_overdate_error),
                    Toast.LENGTH_LONG).show();
			return;
		}
		TreeNode parent =null;
		TreeNode tempTNode=null;
		// Walks upward from the row above the clicked one to the nearest row with children, its
		// level-1 parent; index 0 is never read. Example: device at 5 under a node at 3 with a
		// device at 4, so 4 is skipped and 3 is taken.
		int tempIndex=mIntChecked-1;
		while(tempIndex>0)
		{
			tempTNode= mListShowingTreeNodes.get(tempIndex);
			parent=tempTNode;
			if(tempTNode.getmBoolHasChild())
			{
				break;
			}
			tempIndex--;
		}
		Bundle bundle=new Bundle();
		// The long port goes through its string form to int, so a value outside int range throws
		// NumberFormatException.
		bundle.putInt("port",(Integer.parseInt(String.valueOf(treeNode.getmLongMediaPort()))));
		bundle.putString("ip", treeNode.getmStrMediaIP());
		bundle.putString("DeviceID", treeNode.getmStrNodeId());
		bundle.putString("DeviceName", treeNode.getmStrNodeName());
		bundle.putString("ParentName", parent.getmStrNodeName());
		bundle.putString("RootName", mListShowingTreeNodes.get(0).getmStrNodeName());
		/**IsCloudDev控制是否显示”云台“*/
		bundle.putBoolean("IsCloudDev", treeNode.getmBoolIsCloudDev());
		
		// Starting from a copy of the incoming intent carries its extras, such as "FLag", into
		// H264Android alongside the bundle.
		Intent intent=new Intent(this.getIntent());
		intent.putExtras(bundle);
		intent.setClass(TreeViewActivity.this,H264Android.class);
		
		startActivity(intent);
	}

	/**
	 * Removes the consecutive rows after nPos that sit at a deeper level and stops at the first
	 * row at the same or a shallower level. Example: a node at 2 with devices at 3 and 4 and the
	 * next node at 5 loses rows 3 and 4. Removed rows stay in the cache with their own expanded
	 * flags.
	 */
	private void unExpandedTreeNode(int nPos)
	{
		mListShowingTreeNodes.get(nPos).setmBoolExpanded(false);
		TreeNode treeNode = mListShowingTreeNodes.get(nPos);
		ArrayList<TreeNode> temp = new ArrayList<TreeNode>();
		for (int i = nPos+1; i<mListShowingTreeNodes.size(); i++)
		{
			if (treeNode.getmIntLevel() < mListShowingTreeNodes.get(i).getmIntLevel())
			{
				temp.add(mListShowingTreeNodes.get(i));
			}
			else
			{
				break;
			}
		}
		mListShowingTreeNodes.removeAll(temp);
		
		treeViewAdapter.notifyDataSetChanged();
	}

	private void expandedTreeNode(int nPos)
	{
		// A missing or empty cache entry triggers a fetch on a worker thread; the node is expanded
		// on the UI thread once it is back. If the fetch brings back no devices, the node stays
		// collapsed and the list is only redrawn.
		if(isNeedGetDeviceNode(mListShowingTreeNodes.get(nPos).getmStrNodeId()))
		{
			// Kept as the node object rather than a position, because rows can shift before the
			// fetch returns.
			final TreeNode node = mListShowingTreeNodes.get(nPos);
			new Thread()
			{
				public void run()
				{
					// The network call stays off the UI thread; the result is already in the map
					// when the re-entry below finds no need to fetch.
					final boolean bGot = getDeviceNode(node.getmStrNodeId());
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							// the rows may have moved, or the node been folded away, meanwhile
							int nNow = mListShowingTreeNodes.indexOf(node);
							if(bGot && nNow >= 0 && !node.getmBoolExpanded())
								expandedTreeNode(nNow);
							else
								treeViewAdapter.notifyDataSetChanged();
						}
					});
				}
			}.start();
			// Returns without setting the expanded flag, so the row reads as collapsed until the
			// data is back.
			return;
		}
			
		mListShowingTreeNodes.get(nPos).setmBoolExpanded(true);
		
		TreeNode childNode;
		
		LinkedList<TreeNode> listTempNodes = GlobalInfo.getInstance().getmMapNode().get(mListShowingTreeNodes.get(nPos).getmStrNodeId());
		if (listTempNodes != null) {
			// children are walked backwards and each is inserted right below the expanded node
			for (int intPos1=listTempNodes.size()-1; intPos1>=0; intPos1--) {
				childNode = listTempNodes.get(intPos1);
				// j restarts at 1 for every child, so each child lands right below the expanded
				// node and pushes the later ones down. Example: children A and B, with B expanded
				// over x and y, come out as B, x, y, then A on top: A, B, x, y.
				int j = 1;
				mListShowingTreeNodes.add(nPos + j, childNode);
				j++;
				if (childNode.getmBoolExpanded()) {
					if(childNode.getmBoolHasChild()) {
						LinkedList<TreeNode> grandchildNodes = GlobalInfo.getInstance().getmMapNode().get(childNode.getmStrNodeId());
						if(grandchildNodes != null) {
	                    	for(int intPos2=0; intPos2<grandchildNodes.size(); intPos2++) {
		                    	TreeNode grandchildNode = grandchildNodes.get(intPos2);
		        	    		mListShowingTreeNodes.add(nPos + j, grandchildNode);
		        	    		j++;
	                    	}
	                    }
					}
				}
			}
		}
		treeViewAdapter.notifyDataSetChanged();
	}
	/**
	 * Fetches the node's device data, decodes it with TinyXml, and turns every device into a
	 * level-2 leaf row cached under strNodeId. It returns true only when at least one device came
	 * back; null bytes return false and leave the cache untouched. It runs on the worker thread
	 * and writes to the shared map.
	 */
	public Boolean getDeviceNode(String strNodeId)
	{
		byte[] byteResult = GlobalInfo.getInstance().getmInternation().getDeviceInfo(strNodeId);
		if (byteResult != null) 
		{
			TinyXml tinyXml = new TinyXml();
			S_Data sDataCameraResult = tinyXml.decodeA(byteResult);
			
			NetRetSxtInfo netRetSxtInfo = new NetRetSxtInfo();						
            Vector<NetRetSxtInfo> vecNetRetSxtInfos = netRetSxtInfo.getSxtList(sDataCameraResult);
            NetRetSxtInfo netSxtInfo;

            LinkedList<TreeNode> listTempNodes = new LinkedList<TreeNode>();
            
            for(int intPos=0; intPos<vecNetRetSxtInfos.size(); intPos++) {
            	netSxtInfo = vecNetRetSxtInfos.get(intPos);

	            TreeNode tempTreeNode = new TreeNode();
	    		tempTreeNode.setmBoolExpanded(false);
	    		tempTreeNode.setmBoolHasChild(false);
	    		tempTreeNode.setmBoolHasParent(true);
	    		// Each flag below becomes true only when its field equals exactly 1; any other
	    		// value leaves it false.
	    		tempTreeNode.setmBoolIsAlive(false);
	    		if(netSxtInfo.getmLongActive()==1)
	    		{
	    			tempTreeNode.setmBoolIsAlive(true);
	    		}
	    		tempTreeNode.setmBoolAtTerm(false);
	    		if(netSxtInfo.getmLongAtTerm() == 1)
	    		{
	    			tempTreeNode.setmBoolAtTerm(true);
	    		}
	    		tempTreeNode.setmBoolIsCloudDev(false);
	    		if (netSxtInfo.getmLongYunTaiFlag() == 1)
	    		{
	    			tempTreeNode.setmBoolIsCloudDev(true);
	    		}
	    		tempTreeNode.setmIntLevel(2);
	    		// Server port and IP are what gotoPlayH264Android hands to the player.
	    		tempTreeNode.setmLongMediaPort(netSxtInfo.getmLongServerPort());
	    		tempTreeNode.setmLongJieDianCount(0L);
	    		tempTreeNode.setmIntMaxOpenCameraCount(0);
	    		tempTreeNode.setmStrMediaIP(netSxtInfo.getmStrServerIP());
	    		tempTreeNode.setmStrNodeId(netSxtInfo.getmStrSxtID());
	    		tempTreeNode.setmStrNodeName(netSxtInfo.getmStrSxtName());
	    		tempTreeNode.setmStrParentId(strNodeId);
	    		
	    		listTempNodes.add(tempTreeNode);
            }
            // Stored even when empty; an empty entry makes isNeedGetDeviceNode answer true, so the
            // next click fetches again.
            GlobalInfo.getInstance().getmMapNode().put(strNodeId, listTempNodes);
            if (vecNetRetSxtInfos.size() > 0) {
				return true;
			} 
		}
		return false;
	}
	
	/**
	 * True when the map has no entry for the id or holds an empty list; false only for a non-empty
	 * list.
	 */
	public Boolean isNeedGetDeviceNode(String strJieDianID)
	{
		if(GlobalInfo.getInstance().getmMapNode().get(strJieDianID) == null)
    		return true;
    	else
    	{
    		LinkedList<TreeNode> tempList = GlobalInfo.getInstance().getmMapNode().get(strJieDianID);
			if (tempList.size() > 0)
			{
				return false;
			}
			else
				return true;
    	}
	}
	
	private class TreeViewAdapter extends ArrayAdapter 
	{
		private LayoutInflater mInflater;
		private LinkedList<TreeNode> mfilelist;
		
		private Bitmap mIconDevice;
		private Bitmap mIconCollapse;
		private Bitmap mIconExpand;
		private Bitmap mIconCloud;
		private Bitmap mIconBag;
		private Bitmap mIconClgUnable;
		private Bitmap mIconDevUnable;
		
		public TreeViewAdapter(Context context, int textViewResourceId, LinkedList objects) 
		{
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			// Keeps the activity's own list rather than a copy, so getCount and getView follow
			// every insert and removal.
			mfilelist = (LinkedList<TreeNode>)objects;
			initIcon(context);
		}

		/**
		 * The icons are decoded once per adapter and shared by all rows.
		 */
		public void initIcon(Context context)
		{
			mIconCollapse = BitmapFactory.decodeResource(context.getResources(),R.drawable.btn_add);
			mIconExpand = BitmapFactory.decodeResource(context.getResources(),R.drawable.btn_lower);
			mIconDevice = BitmapFactory.decodeResource(context.getResources(),R.drawable.listicon_normal);
			mIconCloud = BitmapFactory.decodeResource(context.getResources(),R.drawable.cloud);
			mIconClgUnable = BitmapFactory.decodeResource(context.getResources(),R.drawable.btn_ban);
			mIconDevUnable = BitmapFactory.decodeResource(context.getResources(),R.drawable.listicon_disable);
			mIconBag = BitmapFactory.decodeResource(context.getResources(),R.drawable.list_bag);
		}
		public int getCount() 
		{
			return this.mfilelist.size();	
		}

		/**
		 * Returns the position itself, not the TreeNode; rows are read from mfilelist directly.
		 */
		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position) 
		{
			return position;
		}

		class ViewHolder 
		{
			ImageView iconDev;
			ImageView iconCloud;
			TextView text;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{		
			// A fresh row is inflated on every call instead of reusing convertView, so no
			// background or cloud icon from a recycled row carries over.
			convertView = mInflater.inflate(R.layout.tree_node, null);
			ViewHolder holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.iconDev = (ImageView) convertView.findViewById(R.id.iconDev);
			holder.iconCloud = (ImageView) convertView.findViewById(R.id.iconCloud);
			
			/**set selected**/
			if(position == mIntChecked)
				convertView.setBackgroundColor(Color.rgb(4, 101, 241));
			// Indent is 25 pixels per level: root 0, network node 25, device 50.
			int treeNodeLevel = mfilelist.get(position).getmIntLevel();
			holder.iconDev.setPadding(treeNodeLevel * 25, holder.iconDev.getPaddingTop(), 0, holder.iconDev.getPaddingBottom());
			holder.text.setText(mfilelist.get(position).getmStrNodeName());
			
			// Rows with children show the collapse or expand icon by their state, or the ban icon
			// when not alive; leaves show the device, bag or disabled icon, plus the cloud icon
			// when flagged.
			if (mfilelist.get(position).getmBoolHasChild()
					&& !mfilelist.get(position).getmBoolExpanded())
			{
				if(mfilelist.get(position).getmBoolIsAlive())
					holder.iconDev.setImageBitmap(mIconCollapse);
			    else
			    	holder.iconDev.setImageBitmap(mIconClgUnable);
			}
			else if (mfilelist.get(position).getmBoolHasChild()
					&& mfilelist.get(position).getmBoolExpanded())
			{
				if(mfilelist.get(position).getmBoolIsAlive())
					holder.iconDev.setImageBitmap(mIconExpand);
			    else
			    	holder.iconDev.setImageBitmap(mIconClgUnable);
			}
			else if (!mfilelist.get(position).getmBoolHasChild())
			{
				if(mfilelist.get(position).getmBoolIsAlive())
				{
					holder.iconDev.setImageBitmap(mIconDevice);
					// For an alive device at term the bag icon replaces the normal one; a device
					// that is not alive shows the disabled icon either way.
					if(mfilelist.get(position).getmBoolAtTerm())
						holder.iconDev.setImageBitmap(mIconBag);
				}
			    else
			    	holder.iconDev.setImageBitmap(mIconDevUnable);
				if(mfilelist.get(position).getmBoolIsCloudDev())
					holder.iconCloud.setImageBitmap(mIconCloud);
			}					
			return convertView;
		}
	}
	
	/**
	 * Runs after the map context item: fetches map node info, stores the parsed list in GlobalInfo
	 * when it is non-empty, dismisses the progress dialog, and starts Map.
	 */
	protected class goMapThread extends Thread 
	{
	    public void run() 
	    {
	    	byte[] byteMapMode = GlobalInfo.getInstance().getmInternation().getMapNodeInfo();

			NetMapNodeInfo netMapNodeInfo = new NetMapNodeInfo();
			Vector<NetMapNodeInfo> vecNetMapNodeInfos = netMapNodeInfo.getMapNodeInfoList(
					Utility.byteToStrList(byteMapMode, byteMapMode.length - 4 - 1 - 1));
			
			if (vecNetMapNodeInfos.size() > 0) 
			{
				GlobalInfo.getInstance().setmListNetMapNodeInfos(vecNetMapNodeInfos);
				vecNetMapNodeInfos.clear();
			}		
	    	
			Intent intent = new Intent();				
			intent.setClass(TreeViewActivity.this, Map.class);
			
			// The dialog is dismissed and nulled before Map starts, so a later menu pick creates a
			// fresh one.
			if(pBar != null)
			{
				pBar.dismiss();
				pBar = null;
			}
			startActivity(intent);	
		}
	}
	/** A long-press offers the map mode. */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// The string resource id doubles as the item id, which onContextItemSelected matches.
		menu.add(0, R.string.map_mode, 0, R.string.map_mode);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		if (item.getItemId() != R.string.map_mode)
			return super.onContextItemSelected(item);
		// The dialog stays up until goMapThread dismisses it.
		pBar = new ProgressDialog(this);
		pBar.setMessage(getText(R.string.map_mode));
		pBar.show();
		new goMapThread().start();
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
    {
		boolean bReturn;
		// Back logs out rather than only finishing, and returning true consumes the key.
		if(keyCode== KeyEvent.KEYCODE_BACK)
		{
			backToLoginActivity();
			bReturn=true;
		}
		else
			bReturn=super.onKeyDown(keyCode,event);
		
		return bReturn;
    }
}
