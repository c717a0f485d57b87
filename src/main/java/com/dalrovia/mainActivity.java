/*
 * Builds a fixed list of video sources (a name, a media host and a port for each) when the
 * activity is created. Each entry appears as an icon-and-title row in a black ListView, and
 * tapping a row starts H264Android with that entry's details. onCreate must run InitDeviceInfos
 * before SetListViewContent, because the adapter's rows are copied from m_vecDeviceInfos once.
 * Entries added to the vector afterwards never appear. A click's list position indexes the vector
 * directly, so row order and vector order must stay the same.
 */
package com.dalrovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.utility.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class mainActivity extends Activity {

	/**
	 * Stays null until SetListViewContent runs; onCreate uses it right after that call, both for
	 * the content view and for the click listener.
	 */
	ListView listView;//声明ListView对象
	/**
	 * Insertion order here is the on-screen row order, and OnlinePlay reads this vector by row
	 * position.
	 */
	Vector<DeviceInfo> m_vecDeviceInfos = new Vector<DeviceInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come first: SetListViewContent sizes and fills its rows from the vector only at the
		// moment it is called.
		InitDeviceInfos();
		SetListViewContent();		
		// The ListView built in code is the whole content view, so no layout file is inflated for
		// the screen itself.
		setContentView(listView);  //显示ListView
		
		//ListView上click事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	//各项被点击时触发该方法
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// Each row was built from the vector entry with the same index, so position 0
            	// plays the first DeviceInfo added.
            	OnlinePlay(position);
            }
        });
    }
	 
	/**
	 * Appends the entries in source order, whatever their variable suffixes say; for example
	 * dinfo_13 is added third and so shows as the third row. Most entries share one host and
	 * differ only by port. Calling this a second time would append duplicates rather than replace
	 * the list.
	 */
	private void InitDeviceInfos()
	{
		DeviceInfo dinfo_1 = new DeviceInfo();
		dinfo_1.setStrDevName("示例一号店-高清1");
		dinfo_1.setStrMediaIPAddress("203.0.113.10");
		dinfo_1.setnMediaPort(10078);
		m_vecDeviceInfos.add(dinfo_1);
		
		DeviceInfo dinfo_2 = new DeviceInfo();
		dinfo_2.setStrDevName("示例一号店-高清2");
		dinfo_2.setStrMediaIPAddress("203.0.113.10");
		dinfo_2.setnMediaPort(10079);
		m_vecDeviceInfos.add(dinfo_2);
		
		DeviceInfo dinfo_13 = new DeviceInfo();
		dinfo_13.setStrDevName("示例二号厂-厂区");
		dinfo_13.setStrMediaIPAddress("203.0.113.10");
		dinfo_13.setnMediaPort(10396);
		m_vecDeviceInfos.add(dinfo_13);

		DeviceInfo dinfo_14 = new DeviceInfo();
		dinfo_14.setStrDevName("示例二号厂-办公室");
		dinfo_14.setStrMediaIPAddress("203.0.113.20");
		dinfo_14.setnMediaPort(10401);
		m_vecDeviceInfos.add(dinfo_14);

		DeviceInfo dinfo_3 = new DeviceInfo();
		dinfo_3.setStrDevName("示例三号店-收银台");
		dinfo_3.setStrMediaIPAddress("203.0.113.10");
		dinfo_3.setnMediaPort(10019);
		m_vecDeviceInfos.add(dinfo_3);
		
		DeviceInfo dinfo_4 = new DeviceInfo();
		dinfo_4.setStrDevName("示例三号店-A区");
		dinfo_4.setStrMediaIPAddress("203.0.113.10");
		dinfo_4.setnMediaPort(10021);
		m_vecDeviceInfos.add(dinfo_4);

		DeviceInfo dinfo_5 = new DeviceInfo();
		dinfo_5.setStrDevName("示例三号店-B区");
		dinfo_5.setStrMediaIPAddress("203.0.113.10");
		dinfo_5.setnMediaPort(10022);
		m_vecDeviceInfos.add(dinfo_5);

		
		DeviceInfo dinfo_6 = new DeviceInfo();
		dinfo_6.setStrDevName("示例四号店-安全出口");
		dinfo_6.setStrMediaIPAddress("203.0.113.10");
		dinfo_6.setnMediaPort(10181);
		m_vecDeviceInfos.add(dinfo_6);

		DeviceInfo dinfo_7 = new DeviceInfo();
		dinfo_7.setStrDevName("示例四号店-化妆品区");
		dinfo_7.setStrMediaIPAddress("203.0.113.10");
		dinfo_7.setnMediaPort(10176);
		m_vecDeviceInfos.add(dinfo_7);

		
		DeviceInfo dinfo_8 = new DeviceInfo();
		dinfo_8.setStrDevName("示例五号店-收银台");
		dinfo_8.setStrMediaIPAddress("203.0.113.10");
		dinfo_8.setnMediaPort(10235);
		m_vecDeviceInfos.add(dinfo_8);

		DeviceInfo dinfo_9 = new DeviceInfo();
		dinfo_9.setStrDevName("示例五号店-专柜");
		dinfo_9.setStrMediaIPAddress("203.0.113.10");
		dinfo_9.setnMediaPort(10267);
		m_vecDeviceInfos.add(dinfo_9);

		DeviceInfo dinfo_21 = new DeviceInfo();
		dinfo_21.setStrDevName("北京电视在线-CCTV5");
		dinfo_21.setStrMediaIPAddress("203.0.113.10");
		dinfo_21.setnMediaPort(10002);
		m_vecDeviceInfos.add(dinfo_21);

		DeviceInfo dinfo_22 = new DeviceInfo();
		dinfo_22.setStrDevName("北京电视在线-CCTV1");
		dinfo_22.setStrMediaIPAddress("203.0.113.20");
		dinfo_22.setnMediaPort(10001);
		m_vecDeviceInfos.add(dinfo_22);

		
		DeviceInfo dinfo_10 = new DeviceInfo();
		dinfo_10.setStrDevName("示例七号矿-矿区大门");
		dinfo_10.setStrMediaIPAddress("203.0.113.10");
		dinfo_10.setnMediaPort(10039);
		m_vecDeviceInfos.add(dinfo_10);

		DeviceInfo dinfo_11 = new DeviceInfo();
		dinfo_11.setStrDevName("示例七号矿-煤场大门");
		dinfo_11.setStrMediaIPAddress("203.0.113.10");
		dinfo_11.setnMediaPort(10047);
		m_vecDeviceInfos.add(dinfo_11);

		DeviceInfo dinfo_12 = new DeviceInfo();
		dinfo_12.setStrDevName("示例七号矿-磅房");
		dinfo_12.setStrMediaIPAddress("203.0.113.10");
		dinfo_12.setnMediaPort(10048);
		m_vecDeviceInfos.add(dinfo_12);
		
		DeviceInfo dinfo_15 = new DeviceInfo();
		dinfo_15.setStrDevName("高清设备");
		dinfo_15.setStrMediaIPAddress("203.0.113.10");
		dinfo_15.setnMediaPort(10046);
		m_vecDeviceInfos.add(dinfo_15);
		
		
		DeviceInfo dinfo_16 = new DeviceInfo();
		dinfo_16.setStrDevName("示例八号站点-1");
		dinfo_16.setStrMediaIPAddress("203.0.113.10");
		dinfo_16.setnMediaPort(10269);
		m_vecDeviceInfos.add(dinfo_16);
		
		DeviceInfo dinfo_17 = new DeviceInfo();
		dinfo_17.setStrDevName("示例八号站点-2");
		dinfo_17.setStrMediaIPAddress("203.0.113.10");
		dinfo_17.setnMediaPort(10270);
		m_vecDeviceInfos.add(dinfo_17);
		
		DeviceInfo dinfo_18 = new DeviceInfo();
		dinfo_18.setStrDevName("示例八号站点-3");
		dinfo_18.setStrMediaIPAddress("203.0.113.10");
		dinfo_18.setnMediaPort(10271);
		m_vecDeviceInfos.add(dinfo_18);
		
		DeviceInfo dinfo_19 = new DeviceInfo();
		dinfo_19.setStrDevName("示例八号站点-4");
		dinfo_19.setStrMediaIPAddress("203.0.113.10");
		dinfo_19.setnMediaPort(10272);
		m_vecDeviceInfos.add(dinfo_19);
		
	}
	
	
	private void SetListViewContent()
	{
		listView = new ListView(this);
		listView.setBackgroundColor(Color.BLACK);  //设置ListView背景色为黑色
		
		//生成动态数组，并且转入数据
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
        // The size is read once, so every entry present now gets exactly one row in the same
        // order.
        int nSize = m_vecDeviceInfos.size();
        
        for(int i=0; i<nSize; i++)
        {
        	DeviceInfo dinfo = m_vecDeviceInfos.get(i);
        	 HashMap<String, Object> map = new HashMap<String, Object>();
        	 // Stores the drawable's resource id as an Integer; SimpleAdapter binds that id to the
        	 // ImageView whose id is R.id.ItemImage in each row.
        	 map.put("ItemImage", R.drawable.device_list_icon);//加入图片
        	 // Only the name is shown; the host and port stay in the vector and are looked up
        	 // again on click.
        	 map.put("ItemTitle", dinfo.getStrDevName());
        	 listItem.add(map);
        }
        
        
		//生成适配器的Item和动态数组对应的元素
        SimpleAdapter listItemAdapter = new SimpleAdapter(this,
        		listItem,											//数据源 
                R.layout.device_list_layout,						//ListItem的XML布局实现
                new String[] {"ItemImage","ItemTitle"}, 			//动态数组与ImageItem对应的子项        		
                new int[ ] {R.id.ItemImage,R.id.ItemTitle} 			//ImageItem的XML文件里面的一个ImageView,TextView ID
        );
        
        //添加并且显示
		listView.setAdapter(listItemAdapter);	
	}
	
	/**
	 * Passes the chosen device to H264Android under the extras keys "port", "ip" and "DeviceName";
	 * the receiver must read the same key names.
	 */
	private void OnlinePlay(int position)
	{
		Bundle bundle = new Bundle();  
		// The position from a click is always within the vector, because the adapter was built
		// with one row per entry.
		bundle.putInt("port", m_vecDeviceInfos.get(position).getnMediaPort());
		// the setting media.host, when given, points every entry at that host (e.g. this machine)
		bundle.putString("ip", System.getProperty("media.host", m_vecDeviceInfos.get(position).getStrMediaIPAddress()));
		// The name travels with the intent so the receiver can show it alongside the stream from
		// this host and port.
		bundle.putString("DeviceName", m_vecDeviceInfos.get(position).getStrDevName());
	    Intent intent = new Intent();  
	    intent.putExtras(bundle);  
	    // An explicit class target, so the intent goes straight to H264Android in this app and no
	    // intent filter is needed.
	    intent.setClass(mainActivity.this, H264Android.class);  
	    startActivity(intent);  
	}
}
