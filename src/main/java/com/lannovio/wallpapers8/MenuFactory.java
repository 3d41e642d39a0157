/*
 * Turns an options-menu item id into a dialog. moregirl shows a PromoteListView of other apps.
 * about shows a multi-choice feedback list, and Submit logs one analytics event per checked item.
 * exit offers rate, cancel or exit. The method returns true for any id, including ids it does not
 * match.
 */
package com.lannovio.wallpapers8;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;

public class MenuFactory {
	
	public static boolean ProduceMenu(int item_id, final Context context) {
		switch (item_id) {
		case R.id.moregirl:
			// The dialog takes the black theme set here; the theme is switched to light after
			// show.
			context.setTheme(android.R.style.Theme_Black);//dialog背景
			// builder 对话框
			AlertDialog.Builder promote = new AlertDialog.Builder(context);
			promote.setTitle(R.string.promoteTitle);
			promote.setIcon(R.drawable.icon);
			//ListView自定义
			ListView myListView = new PromoteListView(context);
			
			promote.setView(myListView);
			
			//取消按钮设置
			promote.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {				
					dialog.cancel();
				}
			});
			promote.show();		
			context.setTheme(android.R.style.Theme_Light);
			
			break;
			
		case R.id.about:
			// builder 对话框
			AlertDialog.Builder aboutme = new AlertDialog.Builder(context);			
			aboutme.setTitle(R.string.aboutTitle);
			aboutme.setIcon(R.drawable.icon);
			
			String[] feedback = context.getResources().getStringArray(R.array.feedback);
			final String[] def_feedback = context.getResources().getStringArray(R.array.def_feedback);
			// Starts all false and serves as the initial checked state. It is indexed in parallel
			// with feedback and def_feedback, so a checked label at i logs def_feedback[i] rather
			// than the shown text.
			final boolean [] feedbackStore = new boolean[feedback.length];  //存储被选择的项		
			
			//确认按钮设置
			aboutme.setNeutralButton("Submit", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {				
					// Example: with items 0 and 2 checked, two "like" events are sent, carrying
					// def_feedback[0] and def_feedback[2].
					for(int i = 0; i < feedbackStore.length; i++) {
						if(feedbackStore[i] == true) {
							MobclickAgent.onEvent(context, "like", def_feedback[i]);
						}
					}
					Toast.makeText(context, context.getResources().getString(R.string.thankfeedback), Toast.LENGTH_LONG).show();
				}
			});			
			//取消按钮设置
			aboutme.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {				
					dialog.cancel();
				}
			});
			
			//设置建议
			aboutme.setMultiChoiceItems(feedback, feedbackStore, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
					feedbackStore[which] = isChecked;  //更新点击项的状态	
				}
			});
			aboutme.show();		
			break;
		case R.id.exit:
			final CharSequence[] items = {context.getResources().getString(R.string.exitRank), context.getResources().getString(R.string.exitCancel), context.getResources().getString(R.string.exitExit)};
			AlertDialog.Builder exitBuilder = new AlertDialog.Builder(context);
			exitBuilder.setTitle(R.string.exitTitle);
			exitBuilder.setIcon(R.drawable.icon);
			// -1 preselects nothing; the indices 0, 1 and 2 follow the order of items: rate,
			// cancel, exit.
			exitBuilder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if(item == 0) {
						final String myPackage = context.getResources().getString(R.string.mypackage);
						MobclickAgent.onEvent(context, "rate", myPackage);
						// Store page of this app's own package.
						String url = "market://details?id="+myPackage;
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						context.startActivity(i);
					}
					if(item == 1) {
						dialog.cancel();
					}
					if(item == 2) {
						// Ends the whole process at once without finishing the activity.
						System.exit(0);
					}
				}
			});
			exitBuilder.show();	
			break;
		}
		return true;	
	}
}
