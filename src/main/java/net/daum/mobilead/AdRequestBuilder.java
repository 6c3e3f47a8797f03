package net.daum.mobilead;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;

import net.daum.mobilead_private.AdConfig;

/**
 * 광고 요청을 보낼 query url을 만드는 클래스
 */
public final class AdRequestBuilder {
	/**
	 * These settings are static, so every view in the process shares them, and the manifest
	 * metadata is read only once per process.
	 */
	private static Calendar	birthCalendar	= null;				// 생년월일
	private static String	gender			= null;				// 성별
	private static Location location		= null;
	private static boolean	locationAllowed	= false;			// true:위치기반 광고 서비스를 허용. false:위치기반 광고 서비스를 허용하지 않음.
	private static String	clientId		= null;				// API 클라이언트의 ID
	private static String	query			= null;				// 광고 요청 query(q)
	private static String	keywords		= null;				// 광고 요청과 관련된 키워드
	private static String	outputFormat	= "xml";			// 응답결과 형식 : xml(기본)
	private static int		queryIndex		= 1;
	private static String[]	testDeviceIds	= null;
	private static String	querySuffix		= null;
	/**
	 * 생성자에서 parsing 중인 경우 여러 번 호출되는 것을 방지하는 flag
	 */
	private static boolean	metaDataLoaded	= false;
	/**
	 * setLocationAllowed()를 통하여 값이 명시적으로 설정되었는지 여부 <br>
	 * 명시적으로만 true로 설정이 가능함
	 */
	private static boolean	locationAllowedSet = false;
	
	
	/**
	 * 단말기의 정보를 가져오는 function
	 * 
	 * @param context context
	 * @return 단말기 정보
	 */
	private static String getDeviceId(Context context) {
		// Returns "Unknown DeviceID" when ANDROID_ID is absent, and null only if MD5 is
		// unavailable; callers treat null as an error.
		String deviceId = Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		String md5 = null;
		

		if (deviceId == null) {
			md5 = "Unknown DeviceID";

		} else {
			try {
				// ANDROID_ID의 MD5 해시를 단말기 정보로 사용
				MessageDigest digester = MessageDigest.getInstance("MD5");
				digester.update(deviceId.getBytes(), 0, deviceId.length());
				// Signum 1 keeps the digest positive, and %032X pads to 32 uppercase hex digits,
				// so a digest with leading zero bytes still gives 32 characters. Test device IDs
				// are compared against this form.
				md5 = String.format("%032X", new BigInteger(1, digester.digest()));
			} catch (NoSuchAlgorithmException e) {
				// ignore
			}
		}
		
		return md5;
	}

	/**
	 * url 요청을 만드는 method
	 * 
	 * @param context 안드로이드 단말기 context
	 * @param errorCode error 코드
	 * @return builder 광고 요청을 만들 StringBuilder 객체
	 */
	protected static StringBuilder buildRequestUrl(Context context, int[] errorCode, int width, int height) {
		// errorCode needs at least one element. On failure it receives 3 (no client ID) or 4 (no
		// device ID), and null is returned.
		StringBuilder builder = new StringBuilder();
		
		// Manifest metadata is applied only on the first call. It never overrides a client ID or
		// location choice already made through the setters.
		if (metaDataLoaded == false) {
			metaDataLoaded = true;
			
			PackageManager packageManager = context.getPackageManager();
			try {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (applicationInfo.metaData != null) {
					//clientId 설정
					if ( (clientId == null) || (clientId != null && clientId.length() <= 0) ) {
						String meta_clientId = applicationInfo.metaData.getString("MOBILEAD_CLIENT_ID");
						if (meta_clientId != null && meta_clientId.length() > 0) {
							setClientId(meta_clientId);
						}
					}
					
					//locationAllowed 설정 <br>
					//명시적으로 호출되지 않았을 때만 설정
					if (locationAllowedSet == false) {
						// Going through the setter also marks the location choice as set.
						setLocationAllowed(applicationInfo.metaData.getBoolean("MOBILEAD_ALLOW_LOCATION", false));
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				// 정상적으로 작동하면 발생할 수 없다.
			}

		}
		
		//client 설정
		builder.append("?client=");
		if (clientId == null || clientId.length() <= 0) {
			errorCode[0] = 3; // AdRequest.ERROR_MOBILEAD_PARTNER_ID_NOT_SET;
			return null;
		} else {
			builder.append(URLEncoder.encode(clientId));
		}

		// Device ID 설정
		String deviceId = getDeviceId(context);
		if (deviceId == null) {
			errorCode[0] = 4; // AdRequest.ERROR_MOBILEAD_DEVICEID_NOT_SET;
			return null;
		}
		else {
			builder.append("&udid=");
			builder.append(URLEncoder.encode(deviceId));
		}
		
		//adcode 설정
		builder.append("&ct=AA");

		//test 설정
		boolean isTest = isTestMode(context);
		builder.append("&test=");
		builder.append(URLEncoder.encode(isTest? "yes":"no"));

		//dev 설정
		builder.append("&dev=");
		builder.append(URLEncoder.encode(Build.MODEL));

		//osver 설정
		builder.append("&osver=");
		builder.append(URLEncoder.encode(Build.VERSION.RELEASE));

		//output 설정
		builder.append("&output=");
		builder.append(URLEncoder.encode(outputFormat));

		//location 설정
		// 위치기반 광고 서비스가 허용된 경우에만 위치정보를 보낸다.
		if (locationAllowed && !deviceId.equals("Unknown DeviceID")) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			
			builder.append("&loc_la=" + ((location != null) ? location.getLatitude() : 0));	// 위치정보의 위도
			builder.append("&loc_lo=" + ((location != null) ? location.getLongitude(): 0.0));	// 위치정보의 경도

			String locationTime = null;
			if (location != null) {
				long locationMiliSecond = location.getTime();
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(locationMiliSecond);
				// Fields after the year are zero padded to two digits, so month 3 day 5 gives
				// "0305" and month 12 day 25 gives "1225".
				locationTime = String.format(Locale.US, "%d%02d%02d%02d%02d%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
			}
			if( (locationTime != null) && (locationTime.length() > 0) ) {
				builder.append("&loc_ts=");
				builder.append(URLEncoder.encode(locationTime));
			}
		}
			
		
		//birth
		if (birthCalendar != null) {
			int nYears = birthCalendar.get(Calendar.YEAR);
			int nMonth = birthCalendar.get(Calendar.MONTH) + 1;
			int nDay = birthCalendar.get(Calendar.DAY_OF_MONTH);
			
			int nHour = birthCalendar.get(Calendar.HOUR_OF_DAY);
			int nMinute = birthCalendar.get(Calendar.MINUTE);
			int nSecond = birthCalendar.get(Calendar.SECOND);
			
			// Built the same way as the location timestamp, with zero padding.
			String strBirth = String.format(Locale.US, "%d%02d%02d%02d%02d%02d", nYears, nMonth, nDay, nHour, nMinute, nSecond);
			builder.append("&birth=");
			builder.append(URLEncoder.encode(strBirth));
		}
		
		//gen
		if ( (gender != null) && (gender.length() > 0) )
		{
			builder.append("&gen=");
			builder.append(URLEncoder.encode(gender));
		}

		//keywords
		if ( (keywords != null) && (keywords.length() > 0) )
		{
			builder.append("&keys=");
			builder.append(URLEncoder.encode(keywords));
		}

		//test
		if (isTest)
		{
			String referKeyword = query;
			String suffix = querySuffix;

			// The cycle is static, so it advances across all views, and the fifth test request
			// uses "_w" again. A set querySuffix bypasses it. For example, query "abc" gives
			// "abc_w", then "abc_c".
			if( (suffix == null) || (suffix != null) && (suffix.length() <= 0) ) {
				// 테스트 모드에서는 요청마다 접미사를 순환하여 붙인다.
				switch(queryIndex) {
				case 1: suffix = "_w";queryIndex++; break;
				case 2: suffix = "_c";queryIndex++; break;
				case 3: suffix = "_a";queryIndex++; break;
				case 4: suffix = "_i";queryIndex = 1; break;
				}
			}
			
			builder.append("&q=");
			if( (referKeyword != null) && (referKeyword.length() > 0) ) {
				builder.append(URLEncoder.encode(referKeyword + suffix));
			} else {
				builder.append(URLEncoder.encode(suffix));
			}
		}
		else if ( (query != null) && (query.length() > 0) )
		{
			builder.append("&q=");
			builder.append(URLEncoder.encode(query));
		}
		
		//oe
		builder.append("&oe=");
		builder.append(URLEncoder.encode("utf8"));
		
		//ie
		builder.append("&ie=");
		builder.append(URLEncoder.encode("utf8"));
		
		//sdk_version
		builder.append("&sdkver=");
		builder.append(URLEncoder.encode("1.1"));
		
		// 가로, 세로 사이즈 추가
		if (width != 0 && height != 0)
		{
			builder.append("&w="+ width);
			builder.append("&h="+ height);
		}
		
		return builder;
	}
	
	/**
	 * 클라이언트 ID를 설정한다. 빈 문자열이면 null로 설정된다.
	 * @param id 클라이언트 ID
	 */
	public static void setClientId(String id) {
		// An empty string becomes null, so the client check fails the same way for both; null
		// stays null.
		if ( (id != null) && (id.length() <= 0) ) {
			clientId = null;
		} else {
			clientId = id;
		}
	}
	
	/**
	 * 위치기반 광고 서비스의 허용 유무를 설정한다. <br>
	 * 위치기반 광고 서비스를 사용하려면 manifest.xml의 meta-data 설정이나 <br>
	 * 이 함수를 통해 true로 설정해야 한다. <br>
	 * 그렇지 않으면, 위치정보를 외부로 전송하지 않는다.
	 * @param allow boolean Type. 위치기반 광고 서비스를 허용할지 유무
	 */
	public static void setLocationAllowed(boolean allow) {
		// 값이 명시적으로 설정되었음을 표시한다.
		if (!locationAllowedSet) {
			locationAllowedSet = true;
		}

		locationAllowed = allow;
	}
	
	/**
	 * 키워드를 설정한다. 빈 문자열이면 null로 설정된다.
	 * @param info 키워드
	 */
	public static void setKeywords(String info) {
		if ( (info != null) && (info.length() <= 0) ) {
			keywords = null;
		}
		else {
			keywords = info; 
		}
	}

	/**
	 * AdConfig와 테스트 디바이스 ID를 참조하여 테스트 모드 여부를 판단한다.
	 * @param context context
	 * @return 테스트 모드 여부
	 */
	private static boolean isTestMode(Context context) {
		boolean isTest = false;
		// When AdConfig has an app ID, its "test" value decides and must then be present. Test
		// device IDs are consulted only otherwise.
		if (AdConfig.getValue("appid") != null) { //AdConfig에서 appId 값이 얻어지면
			if (AdConfig.getValue("test").equals("true")) { //AdConfig에서 테스트 모드라고 설정하면
				isTest = true;
			}
		} else { //AdConfig에서 appId 값을 얻을 수 없다면
			if ((testDeviceIds != null) && (testDeviceIds.length > 0)) { //테스트 단말기 정보가 제공되었다면
				//현재 단말기가 테스트 단말기와 일치하면 테스트 모드로 지정한다.
				isTest = false;
				String deviceId = getDeviceId(context);
				
				for (int i = 0; i < testDeviceIds.length; i++)
				{ 
					isTest = testDeviceIds[i].equals(deviceId);
					if (isTest) {
						// Setting i to the length ends the loop at the first match, so isTest
						// stays true.
						i = testDeviceIds.length;
					}
				}
			}
		}
		
		return isTest;
	}
	
}
