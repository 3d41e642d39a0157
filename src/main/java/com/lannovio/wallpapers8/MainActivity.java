/*
 * Shows one of a fixed set of pictures, the drawables pic_0 to pic_(max_girl_num - 1), and lets
 * the user step through them with wrap-around or set the current one as the wallpaper. The save
 * button starts hidden and appears only after the banner ad has been opened full-screen, left for
 * another app and then dismissed. Once it appears, it writes every picture to external storage on
 * a background thread and reports back through the handler. A polling thread calls showToast every
 * second; showToast shows a reminder toast at quarter-minute marks until the ad flow happens. Menu
 * choices are passed to MenuFactory.
 */
package com.lannovio.wallpapers8;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;

public class MainActivity extends Activity {
	/**
	 * Index of the picture on screen; the front and back buttons keep it within [0, max_girl_num),
	 * and the wallpaper button reads it.
	 */
	public ImageView imageCurrentPic = null;
	public int girlID = 0;
	private Button frontButton = null;
	private Button backButton = null;
	private Button saveButton = null;
	private Button wallButton = null;
	private AdView adView = null;
	/**
	 * Both flags are set only by the ad listener; together they decide whether the save button is
	 * revealed and whether the reminder toast is suppressed.
	 */
	private Boolean adClicked = false;
	private Boolean adScreenPresented = false;
	/**
	 * Started at the end of onCreate and interrupted in onDestroy.
	 */
	private Thread thread = null;

	/**
	 * Created on the main thread, so the what = 0 message sent from the save thread has its toast
	 * shown on the UI thread.
	 */
	private Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						Toast.makeText(
								MainActivity.this.getApplicationContext(),
								MainActivity.this
										.getString(R.string.message2),
								Toast.LENGTH_LONG).show();
						break;

					}
				};
			};	
	
	
    private void initAD() {
    	//初始化广告
		adView = findViewById(R.id.adView);	
		//广告相关标志位
		adClicked = false;
		adScreenPresented = false;		
		adView.setAdListener(new AdListener() {

			@Override
			public void onReceiveAd(Ad ad) {

			}

			@Override
			public void onPresentScreen(Ad ad) {
				adScreenPresented = true;
			}

			@Override
			public void onLeaveApplication(Ad ad) {
				adClicked = true;

			}

			@Override
			public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {

			}

			@Override
			public void onDismissScreen(Ad ad) {
				//广告状态流程控制
				if (adClicked && adScreenPresented) {
					adView.setVisibility(View.GONE);
					saveButton.setVisibility(View.VISIBLE);
				}
			}
		});
		// The listener is set before the request so the callbacks from this load reach it.
		adView.loadAd(new AdRequest());      	
    }
	
    protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}	

	protected void onDestroy() {
		super.onDestroy();
		// Ends the reminder polling thread, which runs until interrupted.
		thread.interrupt();
	}
	
	/**
	 * Counts quarter-minute ticks seen by showToast; the reminder shows only while this is below
	 * 2.
	 */
	private int showtime = 0;
	
    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		//广告初始化
		initAD();
		
		//帖帖子间隔相关提示
		showtime = 0;
						
		imageCurrentPic = findViewById(R.id.girlpic);
		Random random = new Random();
		int randomInt = Math.abs(random.nextInt());
		// Example: with max_girl_num 20 and randomInt 47, the first picture is pic_7.
		girlID = randomInt % Integer.parseInt(this.getString(R.string.max_girl_num));
		setImage(girlID);

		frontButton = findViewById(R.id.frontButton);
		backButton = findViewById(R.id.backButton);
		saveButton = findViewById(R.id.saveButton);
		wallButton = findViewById(R.id.wallButton);
		//运行保存按钮不可用		
		saveButton.setVisibility(View.GONE);
		try {
			// Blocks the main thread for one second before the first toast.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Toast.makeText(this, this.getString(R.string.message), Toast.LENGTH_LONG).show();
		this.showToast();	
				
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				Toast.makeText(
						MainActivity.this.getApplicationContext(),
						MainActivity.this
								.getString(R.string.message4),
						Toast.LENGTH_LONG).show();	
				// Decoding and compressing every picture runs off the UI thread; the result
				// returns through handler.
				new Thread(new Runnable() {
					public void run() {
						saveAllImage();
					}
				}).start();				
			}
		});

		wallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setWallPaper(girlID);
			}
		});

		frontButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After the last picture, max_girl_num - 1, it wraps to 0.
				girlID = girlID + 1;
				if (girlID >= Integer.parseInt(MainActivity.this
						.getString(R.string.max_girl_num))) {
					girlID = 0;
				}
				setImage(girlID);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				girlID = girlID - 1;
				// Going below 0 wraps to the last picture, max_girl_num - 1.
				if (girlID < 0) {
					girlID = Integer.parseInt(MainActivity.this
							.getString(R.string.max_girl_num)) - 1;
				}
				setImage(girlID);
			}
		});
		
		thread = new Thread(new Runnable() {
		    public void run() {
		        // Calls showToast about once per second. Sleep clears the interrupt flag when it
		        // throws, so the catch sets it again to end the loop; other exceptions are ignored
		        // and the loop goes on.
		        while (!Thread.currentThread().isInterrupted()) {
		            try {
		                showToast();
		                Thread.sleep(1000);
		        
		            } catch (InterruptedException e) {
		                Thread.currentThread().interrupt();
		            } catch (Exception e) {
		               
		            }
		        }
		    };
		});
		thread.start();                
	}   
    
	public void showToast() {
       runOnUiThread(new Runnable() {
            public void run() {
            	Date now=new Date();
            	// Seconds field (0 to 59) of the current local time.
            	int sec=now.getSeconds();
            	if (sec == 0 || sec == 15 || sec == 30 || sec == 45) {
        			if (showtime < 2 && adClicked == false && adScreenPresented == false)	{
        				Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.message), Toast.LENGTH_LONG).show();	        		
        			}
        			// Counts even when the toast is suppressed by the ad flags. Example: at :15
        			// with showtime 0 the toast shows and showtime becomes 1; after the second
        			// shown tick, no more toasts appear.
        			showtime++;		
            	}
            }
		});	   
	}
	
	private void setImage(int girlID) {
		// Example: girlID 3 looks up the drawable pic_3 in the package named by mypackage.
		String res = "pic_" + girlID;
		int resourceId = getResources().getIdentifier(res, "drawable",
				getString(R.string.mypackage));
		imageCurrentPic.setImageResource(resourceId);
	}

	/**
	 * Writes pic_0 to pic_(max-1) as JPEG at quality 90 into saveDir. A failure on one file is
	 * caught so the rest are still written; the completion message is sent once after the loop,
	 * only when every file was written.
	 */
	public void saveAllImage() {
		int max_id_number = Integer.parseInt(this
				.getString(R.string.max_girl_num));
		boolean saved = true;
		for (int i = 0; i < max_id_number; i++) {
			try {
				String strDirectory = Environment.getExternalStorageDirectory()
						.toString();
				File dir = new File(strDirectory + "/"
						+ this.getString(R.string.saveDir));
				if (!dir.exists()) {
					// mkdir creates only the last path level, under the external storage root.
					dir.mkdir();
				}
				File filename = new File(strDirectory + "/"
						+ this.getString(R.string.saveDir) + "/"
						+ this.getString(R.string.savePrefix) + i + ".jpg");
				FileOutputStream out = new FileOutputStream(filename);
				String res = "pic_" + i;
				int resourceId = getResources().getIdentifier(res, "drawable",
						this.getString(R.string.mypackage));
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						resourceId);
				// Each file is named savePrefix + index + ".jpg", so index 4 becomes
				// <savePrefix>4.jpg in saveDir.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();			
			} catch (Exception e) {
				e.printStackTrace();
				saved = false;
			}
		}
		Message message = new Message();
		// what = 0 matches the only case handled by handler.
		message.what = 0;
		if (saved) {
			handler.sendMessage(message);
		}
		
	}

	public void setWallPaper(int girlID) {
		String res = "pic_" + girlID;
		int resourceId = getResources().getIdentifier(res, "drawable",
				getString(R.string.mypackage));
		// The drawable's raw file bytes are passed to setWallpaper; the finally block closes the
		// stream whether or not it throws.
		InputStream wp = getResources().openRawResource(resourceId);
		try {
			setWallpaper(wp);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				wp.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Runs after the try block whether or not setWallpaper threw.
		Toast.makeText(getApplicationContext(), this.getString(R.string.message3),
				Toast.LENGTH_LONG).show();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// 通过MenuInflater将menu.xml中定义的菜单项填充到menu中
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// ProduceMenu returns true for every id, so each selection is reported as handled.
		return MenuFactory.ProduceMenu(item.getItemId(), this);
	}
}
