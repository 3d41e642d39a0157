/*
 * A ListView showing promote_num distinct entries, drawn at random from parallel resource arrays
 * of icons, titles, links and ranks. Each row shows a title, an icon and a rank image. Tapping a
 * row logs an analytics event and opens the store page for that row's link.
 */
package com.lannovio.wallpapers8;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

public class PromoteListView extends ListView {
	private
		ArrayList<Map<String, Object>> list = null;
	@SuppressWarnings("unchecked")
	public PromoteListView(Context context) {
		super(context);                                      
		setListData();
		SimpleAdapter adapter = new SimpleAdapter(context, list, R.layout.listview,
						new String[] { "title", "img", "rank" }, new int[] { R.id.proTitle, R.id.proImg, R.id.proRank });
		this.setAdapter(adapter);	
		this.setBackgroundColor(Color.BLACK);
		this.setDivider(new ColorDrawable(Color.WHITE)) ;
		this.setDividerHeight(1);
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parentView, View childView,
					int position, long id) {
				// position indexes list directly, since the adapter rows follow list order.
				String link = list.get(position).get("link").toString();
				MobclickAgent.onEvent(context, "promote", link);
				String url = "market://details?id="+link;
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(i);
			}
		});	
	}
	
	@SuppressWarnings("unchecked")
	private void setListData() {
		String[] promoteIcon = getResources().getStringArray(R.array.promoteIcon);
		String[] promoteTitle = getResources().getStringArray(R.array.promoteTitle);
		String[] promoteLink = getResources().getStringArray(R.array.promoteLink);
		int[] promoteRank = getResources().getIntArray(R.array.promoteRank);
		int promote_num = Integer.parseInt(getResources().getString(R.string.promote_num));
		// Index range for the draw; the other arrays are read at the same index, so they are
		// treated as parallel to promoteIcon.
		int array_num = promoteIcon.length;
		if(list == null) {
			list = new ArrayList<Map<String, Object>>();
		}
		else {
			list.clear();
		}
		HashSet<Integer> set = new HashSet<Integer>();
		for (int i = 0; i < promote_num; i++) {		
			//生成随机数
			int randomInt;
			// Repeats until it draws an index not used yet whose link is not this app's own
			// package, so rows are distinct and the app never lists itself.
			do {
				Random random = new Random();
				randomInt = Math.abs(random.nextInt());
				randomInt = randomInt % (array_num);
			}while(set.contains(randomInt) || promoteLink[randomInt].equals(getResources().getString(R.string.mypackage)));
			set.add(randomInt);
			Map<String, Object> map = new HashMap<String, Object>();

			int resourceId = getResources().getIdentifier(promoteIcon[randomInt], "drawable", getResources().getString(R.string.mypackage));
			// A rank value r maps to the drawable "rank" + r; for example, 3 gives rank3.
			int currentRank = getResources().getIdentifier("rank"+promoteRank[randomInt], "drawable", getResources().getString(R.string.mypackage));

			map.put("title", promoteTitle[randomInt]);			
			map.put("img", resourceId);
			map.put("link", promoteLink[randomInt]);
			map.put("rank", currentRank);
			list.add(map);
		}		
	}
}
