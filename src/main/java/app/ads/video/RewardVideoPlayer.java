/*
 * Plays a locally stored mp4 as a reward video in a full-screen dialog that cannot be cancelled,
 * but only after the "complete" preferences hold complete_ok equal to 1. showRewardVideo checks
 * that flag and videoDirPath, collects the mp4 files, inflates the layout, picks a video, wires
 * the listeners, starts playback and reports a start or a failure code to the listener behind
 * callback. Most state is static, so indexes and views are shared by every instance and carry over
 * between calls. The activity, callback, videoDirPath, adPlaylist and videoDir fields must be set
 * before showRewardVideo is called.
 */
package app.ads.video;

import app.ads.RewardVideoListenerAdapter;
import app.config.AdConfig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.baidu.game.unisdk.R;
import com.baidu.game.unisdk.UniSDK;
import com.reyun.tracking.sdk.Tracking;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RewardVideoPlayer {

	public RelativeLayout container;
	public List<String> imageUrls;
	public List<String> titles;
	public static List<String> sdcardVideos;
	
	public static String currentPath;
	public static String videoUrl;
	public static String videoDir;
	public String localPath;
	public String sparePath;
	public static ArrayList<String> localPaths;
	public String videoDirPath;
	public static int countdown;
	public Activity activity;
	public RewardCallback callback;
	public static ImageView closeButton;
	public static ImageView videoImage;
	public static VideoView videoView;
	public static AlertDialog dialog;
	public static AdConfig adPlaylist;
	public static TextView timeText;
	public static List<String> localVideos;
	public static View rootView;
	
	public static int videoDuration;
	/**
	 * Set only by isCompleted; because it is static, the last value it set is shared by every
	 * instance.
	 */
	public static boolean completed;
	/**
	 * These rotation counters are static, so they keep advancing across calls and across instances
	 * rather than resetting per player.
	 */
	public static int sdcardIndex = 0;
	public static int titleIndex = 0;
	public static int videoIndex = 0;
	public static int imageIndex = 0;
	public static int downloadResult = 0;
	public static int spareDownloadResult = 0;
	public static int playState = 0;

	static {
		// Handler() with no arguments throws if the current thread has no Looper, so this class
		// must first be loaded on a thread that has one, such as the main thread.
		new Handler();
	}
	
	public void showRewardVideo(final Activity activity) {
		if (activity == null) {
			return;
		}
		
		// A missing key reads as 0, so a fresh install takes the failure branch and shows the
		// toast.
		SharedPreferences sp=activity.getSharedPreferences("complete", Activity.MODE_PRIVATE);
		int complete_ok = sp.getInt("complete_ok", 0);
		if (complete_ok==1) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Tracking.setEvent("event_10");
			// A null or empty directory path reports code 1202 and stops before any file access.
			if (TextUtils.isEmpty(this.videoDirPath)) {
				if ((this.callback != null) && (((RewardVideoListenerAdapter) this.callback).listener != null)) {
					((RewardVideoListenerAdapter) this.callback).listener.onRewardedVideoAdPlayFailed("1202");
				}
				return;
			}
		}
		else
		{
			// The toast uses the activity passed in, while the layout and dialog below use the
			// activity field.
			Toast.makeText(activity, "load失败，请重试", Toast.LENGTH_SHORT).show();
			if ((this.callback != null) && (((RewardVideoListenerAdapter) this.callback).listener != null)) {
				((RewardVideoListenerAdapter) this.callback).listener.onRewardedVideoAdPlayFailed("1201");
			}
			return;
		}
		File localDir = new File(this.videoDirPath);
		localVideos = new ArrayList<>();
		if (localDir.isDirectory()) {
			File[] files = localDir.listFiles();
			for (File file : files) {
				String path = file.getAbsolutePath();
				// Each non-mp4 entry fires 1203 once, but the scan goes on; a folder holding a.mp4
				// and b.txt reports one 1203 and still plays a.mp4.
				if (path.endsWith(".mp4")) {
					localVideos.add(path);
				} else if ((this.callback != null) && (((RewardVideoListenerAdapter) this.callback).listener != null)) {
					((RewardVideoListenerAdapter) this.callback).listener.onRewardedVideoAdPlayFailed("1203");
				}
			}
		}
		if (localVideos.size() > 0) {
			Log.d("localVideoList","show: "+ localVideos.get(0).length());
			// File.listFiles gives no order guarantee, so "first" is whatever entry the filesystem
			// lists first.
			currentPath = localVideos.get(0);
			Tracking.setEvent("event_11");
			String videoPath = currentPath;
			rootView = LayoutInflater.from(this.activity).inflate(
					R.layout.activity_rewardvideo, null);
			RewardVideoPlayer.videoView = rootView
					.findViewById(R.id.video_view);
			RewardVideoPlayer.timeText = rootView
					.findViewById(R.id.txt_time);
			RewardVideoPlayer.closeButton = rootView
					.findViewById(R.id.txt_close);
			RewardVideoPlayer.videoImage = rootView
					.findViewById(R.id.video_img);
			// activity_rewardvideo.xml中的rl
			this.container = rootView.findViewById(R.id.rl);
			RewardVideoPlayer.timeText.setVisibility(ViewGroup.VISIBLE);
			RewardVideoPlayer.closeButton.setVisibility(ViewGroup.GONE);
			RewardVideoPlayer.videoView
					.setMediaController(new MediaController(this.activity));
			this.activity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.titles = new ArrayList<String>();
			this.imageUrls = new ArrayList<String>();
			// adPlaylist must be non-null; this builds parallel title and image lists with one
			// entry per item.
			for (int l = 0; l < adPlaylist.items.size(); l++) {
				this.imageUrls.add(adPlaylist.items.get(l).imageUrl);
				this.titles.add(adPlaylist.items.get(l).title);
			}
			// Incremented before the wrap, so with 3 titles videoIndex runs 1, 2, 0, 1 and so on,
			// and only 1 plays the local file. With one title it is always 0, so the videoDir
			// branch always runs.
			videoIndex++;
			videoIndex = (videoIndex >= this.titles.size()) ? 0 : videoIndex;

			// 方法1：直接播放本地目录中的第一个视频
			if (videoIndex == 1) {
				RewardVideoPlayer.videoView.setVideoURI(Uri
						.parse(videoPath));
			} else {
				// 方法2：轮流播放视频目录中的视频
				File sdcardDir = new File(RewardVideoPlayer.videoDir);
				sdcardVideos = new ArrayList<>();
				if (sdcardDir.isDirectory()) {
					for (File file : sdcardDir.listFiles()) {
						String path = file.getAbsolutePath();
						if (path.endsWith(".mp4"))
							sdcardVideos.add(path);
					}
				}
				// If no mp4 is found, no URI is set and start() runs with no source. With 3 files
				// sdcardIndex runs 1, 2, 0; with one file it wraps to 0 every time.
				if (sdcardVideos.size() > 0) {
					sdcardIndex++;
					sdcardIndex = (sdcardIndex >= sdcardVideos.size()) ? 0 : sdcardIndex;
					RewardVideoPlayer.videoView.setVideoURI(Uri.parse(sdcardVideos.get(sdcardIndex)));
					Log.d("paths", "playVideo3: "+ sdcardVideos.get(sdcardIndex).length());
					// Needs at least one playlist item; with an empty playlist titles.get(0)
					// throws.
					Log.d("paths", "playVideo4: "+ this.titles.get(0).length());
				}
			}
			// Reset then incremented, so imageIndex ends up 1 when there are two or more image
			// URLs and 0 otherwise.
			RewardVideoPlayer.imageIndex = 0;
			RewardVideoPlayer.imageIndex++;
			imageIndex = (imageIndex >= this.imageUrls.size()) ? 0 : imageIndex;
			dialog = new AlertDialog.Builder(this.activity, R.style.dialog)
					.setCancelable(false).create();
			// Content is set after show() because AlertDialog installs its own layout when it is
			// first shown, which would replace a view set earlier.
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(rootView);
			// The dialog fills the screen in both directions.
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

			Log.d("paths", "playVideo1: "+( videoPath).length());
			Log.d("paths2", "playVideo2: "+( adPlaylist.items.get(0).title).length());
			// The listeners are registered after start() but still receive callbacks, since
			// preparation finishes asynchronously later on the main thread.
			RewardVideoPlayer.videoView.start();
			this.container
					.setOnClickListener(new VideoLinkClickListener(this));
			RewardVideoPlayer.videoView
					.setOnErrorListener(new PlaybackErrorListener(this));
			RewardVideoPlayer.videoImage
					.setOnClickListener(new LinkClickListener(this));
			RewardVideoPlayer.videoView
					.setOnCompletionListener(new PlaybackCompleteListener(this));
			RewardVideoPlayer.videoView
					.setOnPreparedListener(new PlaybackPreparedListener(this));
			RewardVideoPlayer.closeButton
					.setOnClickListener(new CloseClickListener(this));
			RewardVideoPlayer.timeText
					.setOnClickListener(new LinkClickWithLogListener(this));
			// Both the start event and the display count depend on callback being non-null.
			if (this.callback != null) {
				if (((RewardVideoListenerAdapter) this.callback).listener != null) {
					((RewardVideoListenerAdapter) this.callback).listener.onRewardedVideoAdPlayStart();
				}
				UniSDK.onRewardVideoDispalyCountAdd();
			}
			return;
		}
		// Reached when no mp4 was collected: the directory is missing, is not a directory, or
		// holds none.
		if ((this.callback != null) && (((RewardVideoListenerAdapter) this.callback).listener != null)) {
			((RewardVideoListenerAdapter) this.callback).listener.onRewardedVideoAdPlayFailed("1201");
		}
	}
	
	/**
	 * Needs the activity field to be set. complete_ok of 1 gives true and completes_null of 2
	 * gives false; any other values return the static completed left by earlier calls, which
	 * starts as false.
	 */
	public boolean isCompleted() {
		SharedPreferences sp=activity.getSharedPreferences("complete", Activity.MODE_PRIVATE);
		int complete_ok = sp.getInt("complete_ok", 0);
	    int completes_null = sp.getInt("completes_null", 0);
	    if (complete_ok==1) {
	    	completed=true;
		}else if (completes_null==2) {
			completed=false;
		}
		
		return completed;
	}

	/**
	 * Code above casts callback to RewardVideoListenerAdapter, so any other implementation throws
	 * ClassCastException there.
	 */
	public interface RewardCallback {
		void onLinkClicked();

		void onAdLoaded();
	}

}
