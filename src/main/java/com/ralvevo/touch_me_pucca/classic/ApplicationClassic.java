/*
 * Extends ApplicationLib with the game's app-wide settings and helpers: limits for objectives,
 * hints and help showings, two URL strings, a random generator, the banner ad manager and the
 * RankingStore. loadPreferences must run before saveSoundEnabled or saveHelpCount can store
 * anything, because it keeps the SharedPreferences. It also reads the sound flag and help count
 * and settles a client id. preloadSounds loads audio and saved scores, while loadBitmap and
 * computeCropRect handle image decoding and cropping.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.Log;

import java.util.Random;
import java.util.UUID;

public class ApplicationClassic extends ApplicationLib
{
	public static int objectiveImageCount = 30;
	public static int objectiveImageId = R.drawable.dr_objective_01;
	public static int maxHints = 10;
	public static int maxHelpShows = 3; // limit for helpShownCount

	public String moreGamesUrl = "http://www.games.example/mobile/touchme/moregames_android.html";
	public String houseAdUrl = "http://www.games.example/mobile/touchme/housead_android.html";

	private SharedPreferences preferences = null;
	public String clientSid = "";
	/**
	 * Seeded from System.nanoTime, so the sequence differs between runs.
	 */
	public Random random = new Random(System.nanoTime());
	public AdBannerManager adManager = new AdBannerManager();

	// simple image processing
	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	public RankingStore rankingStore = new RankingStore(this);

	/**
	 * Returns null for a zero or negative size. Otherwise it keeps the bottom of the image: a
	 * source wider than targetRatio is trimmed equally left and right, then the height becomes
	 * numRows blocks of width/numCols. For 800×600, ratio 1.0, 3 rows and 4 cols: the inset is
	 * 0.5×(800−600)=100, giving left 100 and right 700. The block is 600/4=150, the height 450,
	 * and the rect (100,150,700,600).
	 */
	public static Rect computeCropRect(int srcWidth, int srcHeight, float targetRatio, int numRows,
			int numCols)
	{
		Rect rect = null;
		if ((srcWidth > 0) && (srcHeight > 0))
		{
			rect = new Rect();
			rect.left = 0;
			rect.right = srcWidth;
			rect.top = 0;
			rect.bottom = srcHeight;

			float imageAspectRatio = ((float) srcWidth) / ((float) srcHeight);

			float insetAmount = 0.0f;
			if (imageAspectRatio > targetRatio)
			{ // wider than target: crop both sides
				insetAmount = 0.5f * (((float) srcWidth) - (targetRatio * srcHeight));
				// The compound assignment casts the float result back to int, dropping any
				// fraction.
				rect.left += insetAmount;
				rect.right -= insetAmount;
			}

			float blockSize = ((float) (rect.right - rect.left)) / numCols;
			int blockHeight = (int) (blockSize * numRows);
			rect.top = rect.bottom - blockHeight;
		}

		return rect;
	}

	/**
	 * Decodes at sample size 1, rescaling from density to density×scale. For example, density 160
	 * and scale 1.5 give a target of 240, so a 100-pixel-wide image decodes 150 wide. Any
	 * exception is logged and yields null. All calls share one options object.
	 */
	public final Bitmap loadBitmap(int resourceId, int density, float scale)
	{
		Bitmap bitmap = null;
		decodeOptions.inJustDecodeBounds = false;
		decodeOptions.inSampleSize = 1;
		decodeOptions.inDensity = density;
		decodeOptions.inTargetDensity = (int) (density * scale);
		decodeOptions.inScaled = true;

		try
		{
			bitmap = BitmapFactory.decodeResource(getResources(), resourceId, decodeOptions);
		}
		catch (Exception e)
		{
			Log.d(GameConstants.logTag, "createBitmapFromResource. " + e.toString());
			bitmap = null;
		}
		return bitmap;
	}

	public final void preloadSounds()
	{
		setMusic(R.raw.music_background);
		loadSound(R.raw.sound_buttonclick);
		loadSound(R.raw.sound_clear);
		loadSound(R.raw.sound_countdown_go);
		loadSound(R.raw.sound_countdown_number);
		loadSound(R.raw.sound_delete);
		loadSound(R.raw.sound_hint);
		loadSound(R.raw.sound_hurry);
		loadSound(R.raw.sound_result_normal);
		loadSound(R.raw.sound_result_topscore);
		loadSound(R.raw.sound_wrong);

		// Called from both the loading screen and ActivityMain.onCreate, so the scores are loaded
		// each time.
		rankingStore.loadScores();
	}

	public final void loadPreferences(SharedPreferences prefs)
	{
		// Only the first prefs object is kept; later calls reread from that same object.
		if (preferences == null)
		{
			preferences = prefs;
		}
		if (preferences != null)
		{
			String enabled = preferences.getString("sound_enabled", "");
			// Any stored value other than "0", including the missing-key default "", means sound
			// on.
			if ((enabled == null) || (enabled.compareTo("0") != 0))
			{
				soundEnabled = true;
			}
			else
			{
				soundEnabled = false;
			}
			clientSid = preferences.getString("client_sid", "");
			helpShownCount = preferences.getInt("show_help_count", 0);
		}
		/*
		 * no stored id: use the Android ID, else a hash of the MAC address,
		 * else a random id
		 */
		if ((clientSid == null) || (clientSid.length() <= 0))
		{
			// Fallback chain for a missing id: first the Android ID. Next, "S1" plus the first 14
			// hex digits of an MD5 of a fixed prefix and the MAC address. Last, "S2" plus 14 hex
			// digits of a random UUID. Both generated forms are 16 characters.
			clientSid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
			// this fixed id is treated as missing
			if ((clientSid != null) && (clientSid.equalsIgnoreCase("9774d56d682e549c")))
			{
				clientSid = null;
			}
			if ((clientSid == null) || (clientSid.length() <= 0))
			{
				String macAddress = HashUtil.getMacAddress();
				if (macAddress != null)
				{
					String filler = "Exception";
					byte[] digest = HashUtil.md5(filler + macAddress);
					if (digest != null)
					{
						String hashText = HashUtil.toHex(digest);
						if (hashText != null)
						{
							clientSid = "S1" + hashText.substring(0, 14);
						}
					}
				}
			}

			if ((clientSid == null) || (clientSid.length() <= 0))
			{
				clientSid = "S2"
						+ UUID.randomUUID().toString().replace("-", "").substring(0, 14);
			}

			// The chosen id is written back, so later launches read it from client_sid and skip
			// this chain.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("client_sid", clientSid);
			editor.commit();
		}
	}

	public final void saveSoundEnabled(boolean enable)
	{
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			// Stored as the strings "1" and "0" to match what loadPreferences reads back.
			editor.putString("sound_enabled", enable ? "1" : "0");
			editor.commit();
		}
	}

	public final void saveHelpCount()
	{
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("show_help_count", helpShownCount);
			editor.commit();
		}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// A 128 KB scratch buffer shared by every loadBitmap decode.
		decodeOptions.inTempStorage = new byte[128 * 1024];
	}

	@Override
	public void onTerminate()
	{
	}
}
