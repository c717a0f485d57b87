/*
 * Shows the nodes stored in GlobalInfo as map pins, split into a live and a dead overlay by each
 * node's alive flag. Each pin carries its position in the node list, and a tap reaches mHandler,
 * which looks the node up by that position and shows a dialog. For a live node, confirming looks
 * up the first matching tree node in GlobalInfo and starts H264Android with its media address and
 * device details. A dead node only gets a notice.
 */
package com.dalrovia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.gartadex.GlobalInfo;
import com.gartadex.NetMapNodeInfo;
import com.tree.TreeNode;
import com.utility.CustomizedItem;
import com.utility.CustomizedOverlay;

import java.util.LinkedList;

/**
 * 集成node列表以及地点的类
 * */
public class Map extends MapActivity {
	private MapView mapView = null;
	private MapController mc;
	private CustomizedOverlay liveOverlay;
	private CustomizedOverlay deadOverlay;
	/**
	 * Read when the activity is constructed; pin indexes and tap lookups both refer to this list.
	 */
	private LinkedList<NetMapNodeInfo> nodeList = GlobalInfo.getInstance()
			.getmListNetMapNodeInfos();   //已经设置了mapNodeInfo
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// An empty list shows a notice whose button returns to TreeViewActivity, but the map setup
		// below still runs while the dialog is open.
		if (nodeList.size() <= 0) {
			new AlertDialog.Builder(this)

					.setTitle("提示")
					.setMessage("我们抱歉地接收地点gps数据有误")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog,
										final int which) {
									Intent intent = new Intent();
									intent.setClass(Map.this, TreeViewActivity.class);
									startActivity(intent);
									dialog.dismiss();
									finish();
								}
							}).show();
		}

		mapView = (MapView) findViewById(R.id.map);
		mc = mapView.getController();

		mapView.setTraffic(true);  // 交通流量
		mapView.setSatellite(false); // 卫星地图
		mapView.setStreetView(false);  // 路景图
		// GeoPoint takes integer microdegrees, the same form getPoint produces.
		GeoPoint gp = new GeoPoint(24468400, 118105600);  // 默认中心点
		mc.setCenter(gp);
		mapView.setBuiltInZoomControls(true);

		mc.animateTo(gp);
		mc.setZoom(13);

		Drawable marker = getResources().getDrawable(R.drawable.pin);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker
				.getIntrinsicHeight());
		liveOverlay = new CustomizedOverlay(marker, mapView);

		Drawable deadMarker = getResources().getDrawable(R.drawable.deadpin);
		deadOverlay = new CustomizedOverlay(deadMarker, mapView);

		// mHandler is set by a field initializer, so it is already non-null here even though it is
		// declared below onCreate.
		liveOverlay.setHandler(mHandler);
		deadOverlay.setHandler(mHandler);

		mapView.getOverlays().add(liveOverlay);
		mapView.getOverlays().add(deadOverlay);

		Log.d("map", "there are " + nodeList.size() + " catalogs!");

		// The loop index i is stored in each CustomizedItem so that a tap can be traced back to
		// its entry in nodeList.
		for (int i = 0; i < nodeList.size(); i++) {
			NetMapNodeInfo mapNodeInfo = nodeList.get(i);
			if (mapNodeInfo.getmBoolIsAlive())
			{
				liveOverlay.addOverlay(new CustomizedItem(getPoint(mapNodeInfo
						.getmDoubleLat(), mapNodeInfo.getmDoubleLong()),
						mapNodeInfo.getmStrNodeName(), "shenzhouying", i));
				Log.d("map", "name " + i + " is alive!");
			} else {
				deadOverlay.addOverlay(new CustomizedItem(getPoint(mapNodeInfo   
						.getmDoubleLat(), mapNodeInfo.getmDoubleLong()),
						mapNodeInfo.getmStrNodeName(), "shenzhouying", i));
				Log.d("map", "name " + i + " is dead!");
			}
		}

	}

	// 是否显示路线
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	// 自建方法,将浮点数的经纬度转换成整型的经纬度
	private GeoPoint getPoint(double lat, double lon) {
		// Scales degrees to microdegrees and truncates toward zero: 31.5 becomes 31500000, and
		// 12.3456789 becomes 12345678.
		return new GeoPoint((int) (lat * 1000000), (int) (lon * 1000000));
	}

	// 自建点击响应
	private Handler mHandler = new Handler() {
		// Expects arg1 to be the node's position in nodeList as given in onCreate; a dead node
		// gets a notice, and a live one gets a confirm dialog that starts playback.
		public void handleMessage(Message msg) {
			Log.d("map", "overlay item " + msg.arg1 + " is tapped!");
			NetMapNodeInfo mapNodeInfo = nodeList.get(msg.arg1);
			if (!mapNodeInfo.getmBoolIsAlive()) {
				new AlertDialog.Builder(Map.this)

						.setTitle("操作提示")
						.setMessage(mapNodeInfo.getmStrNodeName() + "暂无可用摄像头")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										dialog.dismiss();
									}
								}).show();
			} else {
				new AlertDialog.Builder(Map.this)

						.setTitle("操作提示")
						.setMessage(
								"即将进入" + mapNodeInfo.getmStrNodeName() + "摄像头播放")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										dialog.dismiss();
										String nodeID = mapNodeInfo
												.getmStrNodeID();
										goH264Play(nodeID);
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											final DialogInterface dialog,
											final int which) {
										dialog.dismiss();
									}
								}).show();
			}

		}

	};

	// 切换到h.264播放
	void goH264Play(String nodeID) {
		Log.d("map", "nodeID: " + nodeID);
		Bundle bundle = new Bundle();
		// 如果添加到了某个父节点
		TreeNode pickedNode = GlobalInfo.getInstance()
				.getFirstNodeFromMapNode(nodeID);
		// When no tree node matches the ID, nothing is started and only a log line is written.
		if (pickedNode != null) {
			// The media port is narrowed from long to int for the bundle.
			bundle.putInt("port", (int) pickedNode.getmLongMediaPort());
			bundle.putString("ip", pickedNode.getmStrMediaIP());
			bundle.putString("DeviceName", pickedNode.getmStrNodeName());
			bundle.putBoolean("IsCloudDev", pickedNode.getmBoolIsCloudDev());
			bundle.putString("DeviceID", pickedNode.getmStrNodeId());
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(this, H264Android.class);
			startActivity(intent);
		} else {
			Log.d("map", "map cann't find the node!");
		}
	}
}
